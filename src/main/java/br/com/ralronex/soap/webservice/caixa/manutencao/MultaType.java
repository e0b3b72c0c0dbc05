/*
 * JAXB binding of the fine element, written in the order DATA, VALOR, PERCENTUAL. All three
 * elements are optional, and the class does not check whether a value or a percentage is set; null
 * fields are left out.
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
 * Fine (multa) of a boleto: the date it applies and either a fixed value or a percentage.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "multa_Type", propOrder = {"data", "valor", "percentual"})
public class MultaType {

    // The date schema type makes JAXB write only the date part of the calendar.
    @XmlElement(name = "DATA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;

    @XmlElement(name = "VALOR")
    protected BigDecimal valor;

    // A separate element from VALOR; nothing here converts one into the other.
    @XmlElement(name = "PERCENTUAL")
    protected BigDecimal percentual;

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

    public BigDecimal getPERCENTUAL() {
        return percentual;
    }

    public void setPERCENTUAL(BigDecimal value) {
        this.percentual = value;
    }
}
