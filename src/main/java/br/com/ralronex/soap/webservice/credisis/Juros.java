/*
 * JAXB-bound record of a float amount, a required Carencia and a required integer code, in that
 * element order; it has the same shape as Multa but is a distinct XML type.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Juros", propOrder = {
    "valor",
    "carencia",
    "tipo"
})
public class Juros {

    // Because this is a primitive float, it is always emitted and is 0 unless set.
    protected float valor;
    @XmlElement(required = true)
    protected Carencia carencia;
    // The required flag applies only to the schema; the setter still accepts null.
    @XmlElement(required = true)
    protected BigInteger tipo;

    public float getValor() {
        return valor;
    }

    public void setValor(float value) {
        this.valor = value;
    }

    public Carencia getCarencia() {
        return carencia;
    }

    public void setCarencia(Carencia value) {
        this.carencia = value;
    }

    public BigInteger getTipo() {
        return tipo;
    }

    public void setTipo(BigInteger value) {
        this.tipo = value;
    }
}
