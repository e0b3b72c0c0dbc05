/*
 * JAXB-bound entry of the calculoBaixaTitulo type; CalcularBaixaResponseData holds one per item in
 * its titulo list. It repeats the devedor, divida and cartorio objects of a request and adds
 * custas, a status flag and a message.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculoBaixaTitulo", propOrder = {"devedor", "divida", "cartorio", "custas", "status", "message"})
public class CalculoBaixaTitulo {

    protected CalcularBaixaDevedor devedor;
    protected CalcularBaixaDivida divida;
    // Uses the same CalcularBaixaRequest type as the cartorio field in CalcularBaixaRequestData.
    protected CalcularBaixaRequest cartorio;
    protected CalcularBaixaCustas custas;
    // This is a primitive boolean, so an absent status element reads as false, the same as an
    // explicit false. Its getter uses the is prefix.
    protected boolean status;
    protected String message;

    public CalcularBaixaDevedor getDevedor() {
        return devedor;
    }

    public void setDevedor(CalcularBaixaDevedor value) {
        this.devedor = value;
    }

    public CalcularBaixaDivida getDivida() {
        return divida;
    }

    public void setDivida(CalcularBaixaDivida value) {
        this.divida = value;
    }

    public CalcularBaixaRequest getCartorio() {
        return cartorio;
    }

    public void setCartorio(CalcularBaixaRequest value) {
        this.cartorio = value;
    }

    public CalcularBaixaCustas getCustas() {
        return custas;
    }

    public void setCustas(CalcularBaixaCustas value) {
        this.custas = value;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean value) {
        this.status = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

}
