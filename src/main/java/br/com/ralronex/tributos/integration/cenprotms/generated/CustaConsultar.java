/*
 * Holds four Double amounts for the custa-consultar XML type, written by field access in the order
 * distribuidor, cartorio, gravacao and despesas.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "custa-consultar", propOrder = {
    "distribuidor",
    "cartorio",
    "gravacao",
    "despesas"
})
public class CustaConsultar {

    // These are wrapper Doubles, so each is null when its element is absent and its element is
    // left out when it is null; unboxing one without a check throws NullPointerException.
    protected Double distribuidor;
    protected Double cartorio;
    protected Double gravacao;
    protected Double despesas;

    public Double getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(Double value) {
        this.distribuidor = value;
    }

    public Double getCartorio() {
        return cartorio;
    }

    public void setCartorio(Double value) {
        this.cartorio = value;
    }

    public Double getGravacao() {
        return gravacao;
    }

    public void setGravacao(Double value) {
        this.gravacao = value;
    }

    public Double getDespesas() {
        return despesas;
    }

    public void setDespesas(Double value) {
        this.despesas = value;
    }

}
