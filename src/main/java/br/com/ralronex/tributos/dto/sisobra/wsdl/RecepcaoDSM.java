/*
 * JAXB request bean for the recepcaoDSM operation. Field access maps the one xmlEntrada string
 * straight to the child element of the same name when it is marshalled.
 */
package br.com.ralronex.tributos.dto.sisobra.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recepcaoDSM", propOrder = {"xmlEntrada"})
public class RecepcaoDSM {

    protected String xmlEntrada;

    public String getXmlEntrada() {
        return xmlEntrada;
    }

    public void setXmlEntrada(String value) {
        this.xmlEntrada = value;
    }
}
