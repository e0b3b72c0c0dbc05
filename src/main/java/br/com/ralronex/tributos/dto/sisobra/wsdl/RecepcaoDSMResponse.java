/*
 * JAXB response bean for the recepcaoDSM operation. Unmarshalling puts the text of the
 * xmlResultado element into the protected field, and getXmlResultado hands it to the caller.
 */
package br.com.ralronex.tributos.dto.sisobra.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recepcaoDSMResponse", propOrder = {"xmlResultado"})
public class RecepcaoDSMResponse {

    protected String xmlResultado;

    public String getXmlResultado() {
        return xmlResultado;
    }

    public void setXmlResultado(String value) {
        this.xmlResultado = value;
    }
}
