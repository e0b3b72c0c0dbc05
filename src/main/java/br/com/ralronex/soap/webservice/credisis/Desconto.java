/*
 * JAXB-bound value holding a float amount, an optional xs:date and a required integer code,
 * written as elements in the propOrder sequence valor, data, tipo.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Desconto", propOrder = {
    "valor",
    "data",
    "tipo"
})
public class Desconto {

    // Because this is a primitive float, it is always marshalled and reads 0 when never set.
    protected float valor;
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;
    // The required flag only marks the element as mandatory in the schema; the setter still
    // accepts null.
    @XmlElement(required = true)
    protected BigInteger tipo;

    public float getValor() {
        return valor;
    }

    public void setValor(float value) {
        this.valor = value;
    }

    public XMLGregorianCalendar getData() {
        return data;
    }

    public void setData(XMLGregorianCalendar value) {
        this.data = value;
    }

    public BigInteger getTipo() {
        return tipo;
    }

    public void setTipo(BigInteger value) {
        this.tipo = value;
    }
}
