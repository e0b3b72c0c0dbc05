/*
 * Carries the request to settle (baixar) a boleto: a required idWeb, an amount and a required
 * operacao string, in that element order.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaixarBoletoRequest", propOrder = {
        "idWeb",
        "valor",
        "operacao"
})
public class BaixarBoletoRequest {

    @XmlElement(required = true)
    protected String idWeb;
    // Primitive float, always marshalled, defaulting to 0.0 when the element is absent.
    protected float valor;
    // A plain String here, while the response types carry operacao as the structured Operacao
    // type.
    @XmlElement(required = true)
    protected String operacao;

    public String getIdWeb() {
        return idWeb;
    }

    public void setIdWeb(String value) {
        this.idWeb = value;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float value) {
        this.valor = value;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String value) {
        this.operacao = value;
    }

}
