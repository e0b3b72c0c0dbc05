/*
 * Carries a repasse date and amount for the repasse-consultar XML type. JAXB reads and writes the
 * fields directly and emits them in propOrder order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "repasse-consultar", propOrder = {
    "dataRepasse",
    "valorRepasse"
})
public class RepasseConsultar {

    protected String dataRepasse;
    // Boxed, so an absent element leaves null here, and unboxing it without a check throws.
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
