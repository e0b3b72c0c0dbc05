/*
 * JAXB request bean for the consultarDocumento operation. Field access binds its single xmlEntrada
 * string as the element's text, and callers fill it through the setter before marshalling.
 */
package br.com.ralronex.tributos.dto.sisobra.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultarDocumento", propOrder = {"xmlEntrada"})
public class ConsultarDocumento {

    protected String xmlEntrada;

    public String getXmlEntrada() {
        return xmlEntrada;
    }

    public void setXmlEntrada(String value) {
        this.xmlEntrada = value;
    }
}
