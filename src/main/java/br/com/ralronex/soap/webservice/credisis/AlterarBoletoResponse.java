/*
 * Holds the reply to a boleto change: the idWeb echoed back, an Operacao result and an Erros
 * block, written in that order.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlterarBoletoResponse", propOrder = {
        "idWeb",
        "operacao",
        "erros"
})
public class AlterarBoletoResponse {

    // None of these elements is marked required, so any of the three may be null after
    // unmarshalling.
    protected String idWeb;
    protected Operacao operacao;
    protected Erros erros;

    public String getIdWeb() {
        return idWeb;
    }

    public void setIdWeb(String value) {
        this.idWeb = value;
    }

    public Operacao getOperacao() {
        return operacao;
    }

    public void setOperacao(Operacao value) {
        this.operacao = value;
    }

    public Erros getErros() {
        return erros;
    }

    public void setErros(Erros value) {
        this.erros = value;
    }

}
