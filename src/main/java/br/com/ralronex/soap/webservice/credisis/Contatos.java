/*
 * Wraps a repeated item element of Contato entries in one list.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contatos", propOrder = {
        "item"
})
public class Contatos {

    protected List<Contato> item;

    // Builds the list lazily and returns the same instance each time, so callers fill it in place.
    public List<Contato> getItem() {
        if (item == null) {
            item = new ArrayList<Contato>();
        }
        return this.item;
    }

}
