/*
 * Holds the two required strings, token and convenio, bound directly to fields and written in that
 * order.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Chave", propOrder = {
        "token",
        "convenio"
})
public class Chave {

    // required makes the element mandatory in the schema, but the setter itself accepts null.
    @XmlElement(required = true)
    protected String token;
    @XmlElement(required = true)
    protected String convenio;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public String getConvenio() {
        return convenio;
    }

    public void setConvenio(String value) {
        this.convenio = value;
    }

}
