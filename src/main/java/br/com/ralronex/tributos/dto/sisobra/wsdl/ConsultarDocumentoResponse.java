/*
 * JAXB response bean for the consultarDocumento operation. When a reply is unmarshalled, the
 * xmlResultado element's text fills the field, and callers read it back through the getter.
 */
package br.com.ralronex.tributos.dto.sisobra.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultarDocumentoResponse", propOrder = {"xmlResultado"})
public class ConsultarDocumentoResponse {

    protected String xmlResultado;

    public String getXmlResultado() {
        return xmlResultado;
    }

    public void setXmlResultado(String value) {
        this.xmlResultado = value;
    }
}
