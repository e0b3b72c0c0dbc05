/*
 * Groups juros, multa and mora figures with a list of XmlCalculo entries for the xmlPlanilha XML
 * type. JAXB binds the fields directly, writing the three strings before the calculo list.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmlPlanilha", propOrder = {
    "juros",
    "multa",
    "mora",
    "calculo"
})
public class XmlPlanilha {

    @XmlElement(required = true)
    protected String juros;
    @XmlElement(required = true)
    protected String multa;
    @XmlElement(required = true)
    protected String mora;
    @XmlElement(required = true)
    protected List<XmlCalculo> calculo;

    public String getJuros() {
        return juros;
    }

    public void setJuros(String value) {
        this.juros = value;
    }

    public String getMulta() {
        return multa;
    }

    public void setMulta(String value) {
        this.multa = value;
    }

    public String getMora() {
        return mora;
    }

    public void setMora(String value) {
        this.mora = value;
    }

    // Lazily creates the list and returns the live instance. With no setter, callers append
    // XmlCalculo entries to it, and an empty list marshals no calculo elements despite the
    // required flag.
    public List<XmlCalculo> getCalculo() {
        if (calculo == null) {
            calculo = new ArrayList<>();
        }
        return this.calculo;
    }

}
