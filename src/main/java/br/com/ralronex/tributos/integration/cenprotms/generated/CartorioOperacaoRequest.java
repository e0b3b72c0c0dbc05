/*
 * JAXB-bound request of the cartorio-operacao-request type: a required protocolo followed by an
 * optional dataProtocolo, written in that order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cartorio-operacao-request", propOrder = {"protocolo", "dataProtocolo"})
public class CartorioOperacaoRequest {

    // With field access, JAXB reads and writes protocolo directly. The getter and setter serve
    // application code only, and neither checks the value.
    @XmlElement(required = true)
    protected String protocolo;
    protected String dataProtocolo;

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String value) {
        this.protocolo = value;
    }

    public String getDataProtocolo() {
        return dataProtocolo;
    }

    public void setDataProtocolo(String value) {
        this.dataProtocolo = value;
    }

}
