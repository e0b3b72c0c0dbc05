/*
 * JAXB-bound holder for the calcularBaixaRequest XML type. A caller fills it through the setters,
 * and JAXB reads the fields directly, since access is by field. The elements are written in the
 * order tipoBaixa, simulado, devedor, divida, cartorio, and all five are marked required in the
 * schema.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calcularBaixaRequest", propOrder = {"tipoBaixa", "simulado", "devedor", "divida", "cartorio"})
public class CalcularBaixaRequestData {

    // Mapped as an xs:string schema type. Because access is by field, JAXB uses the field and not
    // the getter or setter.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected TipoBaixa tipoBaixa;
    // The N default is kept in the schema mapping only. The Java field starts null, and a null
    // field is left out when the object is written.
    @XmlElement(required = true, defaultValue = "N")
    protected String simulado;
    @XmlElement(required = true)
    protected CalcularBaixaDevedor devedor;
    @XmlElement(required = true)
    protected CalcularBaixaDivida divida;
    // Holds a CalcularBaixaRequest object, the same type that CalculoBaixaTitulo uses for its own
    // cartorio field.
    @XmlElement(required = true)
    protected CalcularBaixaRequest cartorio;

    public TipoBaixa getTipoBaixa() {
        return tipoBaixa;
    }

    public void setTipoBaixa(TipoBaixa value) {
        this.tipoBaixa = value;
    }

    public String getSimulado() {
        return simulado;
    }

    public void setSimulado(String value) {
        this.simulado = value;
    }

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

}
