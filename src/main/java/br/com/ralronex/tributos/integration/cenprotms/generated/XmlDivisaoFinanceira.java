/*
 * Wraps the list of cedente entries for the xmlDivisaoFinanceira XML type.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmlDivisaoFinanceira", propOrder = {
    "cedente"
})
public class XmlDivisaoFinanceira {

    @XmlElement(required = true)
    protected List<XmlDivisaoFinanceiraCedente> cedente;

    // Creates the list on the first call and returns the live list itself. There is no setter, so
    // callers add entries to the returned list, and each call sees the same instance.
    public List<XmlDivisaoFinanceiraCedente> getCedente() {
        if (cedente == null) {
            cedente = new ArrayList<>();
        }
        return this.cedente;
    }

}
