/*
 * Pairs a required contact string with a required numeric tipoContato, written in that order.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contato", propOrder = {
        "contato",
        "tipoContato"
})
public class Contato {

    @XmlElement(required = true)
    protected String contato;
    // Stored as BigInteger to match the xs:integer schema type, and no range check is applied
    // here.
    @XmlElement(required = true)
    protected BigInteger tipoContato;

    public String getContato() {
        return contato;
    }

    public void setContato(String value) {
        this.contato = value;
    }

    public BigInteger getTipoContato() {
        return tipoContato;
    }

    public void setTipoContato(BigInteger value) {
        this.tipoContato = value;
    }

}
