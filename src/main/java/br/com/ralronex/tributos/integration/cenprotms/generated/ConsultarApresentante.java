/*
 * JAXB-bound ConsultarApresentante message: a token followed by an ApresentanteConsultaRequest,
 * both required and written in that order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarApresentante", propOrder = {"token", "apresentante"})
public class ConsultarApresentante {

    // token is a plain String, stored and returned as is; nothing here checks it.
    @XmlElement(required = true)
    protected String token;
    @XmlElement(required = true)
    protected ApresentanteConsultaRequest apresentante;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public ApresentanteConsultaRequest getApresentante() {
        return apresentante;
    }

    public void setApresentante(ApresentanteConsultaRequest value) {
        this.apresentante = value;
    }

}
