/*
 * JAXB request bean for the recepcaoLote operation. Its only content is the xmlEntrada string,
 * which field-level access binds directly as the child element's text.
 */
package br.com.ralronex.tributos.dto.sisobra.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recepcaoLote", propOrder = {"xmlEntrada"})
public class RecepcaoLote {

    protected String xmlEntrada;

    public String getXmlEntrada() {
        return xmlEntrada;
    }

    public void setXmlEntrada(String value) {
        this.xmlEntrada = value;
    }
}
