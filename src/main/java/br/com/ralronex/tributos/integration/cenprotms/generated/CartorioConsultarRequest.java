/*
 * JAXB-bound request of the cartorio-consultar-request type, carrying a required protocolo and an
 * optional dataProtocolo. Its fields and mapping match CartorioOperacaoRequest; only the XML type
 * name differs.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cartorio-consultar-request", propOrder = {"protocolo", "dataProtocolo"})
public class CartorioConsultarRequest {

    // The required flag lives in the schema mapping only; the setter accepts any value, null
    // included.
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
