/*
 * Has the same date-and-amount shape as RepasseConsultar but is bound to the repasse-movimento XML
 * type. JAXB works on the fields directly and keeps the propOrder order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "repasse-movimento", propOrder = {
    "dataRepasse",
    "valorRepasse"
})
public class RepasseMovimento {

    // Kept as text, so the date keeps the format the XML carried; nothing here parses it.
    protected String dataRepasse;
    protected Double valorRepasse;

    public String getDataRepasse() {
        return dataRepasse;
    }

    public void setDataRepasse(String value) {
        this.dataRepasse = value;
    }

    public Double getValorRepasse() {
        return valorRepasse;
    }

    public void setValorRepasse(Double value) {
        this.valorRepasse = value;
    }

}
