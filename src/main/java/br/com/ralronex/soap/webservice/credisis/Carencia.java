/*
 * Pairs two required xs:integer values, tipo and dias, which AlterarBoletoRequest uses for its
 * protesto element.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Carencia", propOrder = {
        "tipo",
        "dias"
})
public class Carencia {

    // BigInteger, so the schema integers are unbounded and not limited to int or long.
    @XmlElement(required = true)
    protected BigInteger tipo;
    @XmlElement(required = true)
    protected BigInteger dias;

    public BigInteger getTipo() {
        return tipo;
    }

    public void setTipo(BigInteger value) {
        this.tipo = value;
    }

    public BigInteger getDias() {
        return dias;
    }

    public void setDias(BigInteger value) {
        this.dias = value;
    }

}
