/*
 * JAXB-bound cartorio-pagar type holding codigo, comarca, protocolo and dataProtocolo. Unlike in
 * the consultar and operacao requests, dataProtocolo is required here as well.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cartorio-pagar", propOrder = {"codigo", "comarca", "protocolo", "dataProtocolo"})
public class CartorioPagar {

    protected String codigo;
    protected String comarca;
    // Both protocolo and dataProtocolo are required in the schema, while codigo and comarca are
    // optional. All four are strings that start null, so the caller must set the required ones
    // before writing.
    @XmlElement(required = true)
    protected String protocolo;
    @XmlElement(required = true)
    protected String dataProtocolo;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public String getComarca() {
        return comarca;
    }

    public void setComarca(String value) {
        this.comarca = value;
    }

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
