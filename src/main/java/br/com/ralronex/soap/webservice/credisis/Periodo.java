/*
 * JAXB-bound date range with two required xs:date bounds and an optional TipoPeriodo that is
 * written as its lowercase string value.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Periodo", propOrder = {
    "inicio",
    "fim",
    "tipo"
})
public class Periodo {

    // The setters store the bounds independently, so no ordering between inicio and fim is
    // enforced here.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar inicio;
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar fim;
    // When null, this element is omitted; when set, it is written as the enum's XML value, for
    // example VENCIMENTO as vencimento.
    @XmlSchemaType(name = "string")
    protected TipoPeriodo tipo;

    public XMLGregorianCalendar getInicio() {
        return inicio;
    }

    public void setInicio(XMLGregorianCalendar value) {
        this.inicio = value;
    }

    public XMLGregorianCalendar getFim() {
        return fim;
    }

    public void setFim(XMLGregorianCalendar value) {
        this.fim = value;
    }

    public TipoPeriodo getTipo() {
        return tipo;
    }

    public void setTipo(TipoPeriodo value) {
        this.tipo = value;
    }
}
