/*
 * JAXB wrapper holding a repeated item element of Operacao entries.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Operacoes", propOrder = {
    "item"
})
public class Operacoes {
    @XmlElement(required = true)
    protected List<Operacao> item;

    // Creates the list lazily so the getter never returns null; because no setter exists, entries
    // are added to the returned list.
    public List<Operacao> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return this.item;
    }
}
