/*
 * Holds the reply to a settlement request: an optional Operacao result followed by an optional
 * Erros block, both bound directly to fields.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaixarBoletoResponse", propOrder = {
        "operacao",
        "erros"
})
public class BaixarBoletoResponse {

    // Null when the reply lacks the element, and the same goes for erros.
    protected Operacao operacao;
    protected Erros erros;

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
