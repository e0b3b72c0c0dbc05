/*
 * Holds the reply to a single-boleto query: the boleto as a String, an optional Erros block and an
 * optional Titulos block, in that element order.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BoletoResponse", propOrder = {
        "boleto",
        "erros",
        "titulos"
})
public class BoletoResponse {

    // Plain string, and null when the reply has no boleto element.
    protected String boleto;
    protected Erros erros;
    protected Titulos titulos;

    public String getBoleto() {
        return boleto;
    }

    public void setBoleto(String value) {
        this.boleto = value;
    }

    public Erros getErros() {
        return erros;
    }

    public void setErros(Erros value) {
        this.erros = value;
    }

    public Titulos getTitulos() {
        return titulos;
    }

    public void setTitulos(Titulos value) {
        this.titulos = value;
    }

}
