/*
 * JAXB binding of the interest element of a bill, written in the order TIPO, DATA, VALOR. Only
 * TIPO is marked required; the date and the value may be null and are then left out.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Late-payment interest (juros de mora) of a boleto: its kind, the date it starts and the daily value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "juros_mora_Type", propOrder = {"tipo", "data", "valor"})
public class JurosMoraType {

    @XmlElement(name = "TIPO", required = true)
    protected String tipo;

    // The date schema type makes JAXB write only the calendar's date part, without a time.
    @XmlElement(name = "DATA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;

    // BigDecimal is written with the scale it was given, so 1.5 and 1.50 produce different text.
    @XmlElement(name = "VALOR")
    protected BigDecimal valor;

    public String getTIPO() {
        return tipo;
    }

    public void setTIPO(String value) {
        this.tipo = value;
    }

    public XMLGregorianCalendar getDATA() {
        return data;
    }

    public void setDATA(XMLGregorianCalendar value) {
        this.data = value;
    }

    public BigDecimal getVALOR() {
        return valor;
    }

    public void setVALOR(BigDecimal value) {
        this.valor = value;
    }
}
