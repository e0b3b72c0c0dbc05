/*
 * Groups devedor, divida and an optional cartorio for one titulo entry of the
 * consultarTituloRequest XML type, bound by field in that order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultarTituloRequest", propOrder = {
    "devedor",
    "divida",
    "cartorio"
})
public class ConsultarTituloRequestData {

    // Uses DevedorConsultar, the same type that ConsultarTituloResponseData returns for its
    // devedor field.
    @XmlElement(required = true)
    protected DevedorConsultar devedor;
    @XmlElement(required = true)
    protected DividaConsultar divida;
    // Not marked required, and typed CartorioConsultarRequest while the response side uses
    // CartorioConsultar; a null value means no cartorio element is written.
    protected CartorioConsultarRequest cartorio;

    public DevedorConsultar getDevedor() {
        return devedor;
    }

    public void setDevedor(DevedorConsultar value) {
        this.devedor = value;
    }

    public DividaConsultar getDivida() {
        return divida;
    }

    public void setDivida(DividaConsultar value) {
        this.divida = value;
    }

    public CartorioConsultarRequest getCartorio() {
        return cartorio;
    }

    public void setCartorio(CartorioConsultarRequest value) {
        this.cartorio = value;
    }

}
