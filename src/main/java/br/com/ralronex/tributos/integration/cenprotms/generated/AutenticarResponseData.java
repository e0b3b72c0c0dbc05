package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The schema type name is lower-case autenticarResponse, a different type from the
 * AutenticarResponse wrapper.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autenticarResponse", propOrder = {
    "resposta",
    "token",
    "validade"
})
public class AutenticarResponseData {

    // Check resposta before using token. Nothing here ties the two together, and a failed call can
    // leave token null.
    protected StatusResponse resposta;
    protected String token;
    // validade is kept as text and never parsed here. Any expiry check must parse it outside this
    // class.
    protected String validade;

    /**
     * Obtém o valor da propriedade resposta.
     *
     * @return
     *     possible object is
     *     {@link StatusResponse }
     *
     */
    public StatusResponse getResposta() {
        return resposta;
    }

    /**
     * Define o valor da propriedade resposta.
     *
     * @param value
     *     allowed object is
     *     {@link StatusResponse }
     *
     */
    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

    /**
     * Obtém o valor da propriedade token.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getToken() {
        return token;
    }

    /**
     * Define o valor da propriedade token.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setToken(String value) {
        this.token = value;
    }

    /**
     * Obtém o valor da propriedade validade.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getValidade() {
        return validade;
    }

    /**
     * Define o valor da propriedade validade.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setValidade(String value) {
        this.validade = value;
    }

}
