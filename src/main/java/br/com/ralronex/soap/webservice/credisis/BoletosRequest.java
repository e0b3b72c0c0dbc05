/*
 * Carries a boleto listing query: a required Periodo and an optional Operacoes wrapper that holds
 * a list of TipoOperacao values.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BoletosRequest", propOrder = {
        "periodo",
        "operacoes"
})
public class BoletosRequest {

    @XmlElement(required = true)
    protected Periodo periodo;
    // Optional, and when null no operacoes element is written, which differs from writing an empty
    // wrapper.
    protected Operacoes operacoes;

    public Periodo getPeriodo() {
        return periodo;
    }

    public void setPeriodo(Periodo value) {
        this.periodo = value;
    }

    public Operacoes getOperacoes() {
        return operacoes;
    }

    public void setOperacoes(Operacoes value) {
        this.operacoes = value;
    }

    // Anonymous nested schema type, so it has no global type name and exists only inside
    // BoletosRequest.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "item"
    })
    public static class Operacoes {

        // TipoOperacao values are written as xs:string text.
        @XmlElement(required = true)
        @XmlSchemaType(name = "string")
        protected List<TipoOperacao> item;

        // Creates the list on first access and returns the live instance, so callers add operation
        // types to it directly, since no setter exists.
        public List<TipoOperacao> getItem() {
            if (item == null) {
                item = new ArrayList<TipoOperacao>();
            }
            return this.item;
        }

    }

}
