/*
 * JAXB wrapper for a repeated item element of Erro entries.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Erros", propOrder = {
    "item"
})
public class Erros {

    protected List<Erro> item;

    // Creates the list on first call and returns the live list, so callers add entries to it
    // directly; there is no setter.
    public List<Erro> getItem() {
        if (item == null) {
            item = new ArrayList<Erro>();
        }
        return this.item;
    }
}
