/*
 * Pairs the token with one CedenteConsulta for the ConsultarCedente XML type, bound by field, with
 * token written before cedente.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarCedente", propOrder = {
    "token",
    "cedente"
})
public class ConsultarCedente {

    @XmlElement(required = true)
    protected String token;
    // A single object rather than a list, unlike the arquivo and titulo requests; required is
    // schema metadata, and nothing here rejects a null.
    @XmlElement(required = true)
    protected CedenteConsulta cedente;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public CedenteConsulta getCedente() {
        return cedente;
    }

    public void setCedente(CedenteConsulta value) {
        this.cedente = value;
    }

}
