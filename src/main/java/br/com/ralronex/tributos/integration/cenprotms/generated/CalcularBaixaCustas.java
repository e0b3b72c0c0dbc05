package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calcular-baixa-custas", propOrder = {
    "quantidade",
    "valorTotal",
    "custa"
})
public class CalcularBaixaCustas {

    // Because this is a primitive, an absent quantidade reads as 0. It is not checked against the
    // size of the custa list.
    protected int quantidade;
    // Taken as sent. It is not summed from the custa entries and may be null.
    protected Double valorTotal;
    // nillable allows xsi:nil entries, which show up as null items in the list.
    @XmlElement(nillable = true)
    protected List<CalcularBaixaCusta> custa;

    /**
     * Obtém o valor da propriedade quantidade.
     *
     */
    public int getQuantidade() {
        return quantidade;
    }

    /**
     * Define o valor da propriedade quantidade.
     *
     */
    public void setQuantidade(int value) {
        this.quantidade = value;
    }

    /**
     * Obtém o valor da propriedade valorTotal.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getValorTotal() {
        return valorTotal;
    }

    /**
     * Define o valor da propriedade valorTotal.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setValorTotal(Double value) {
        this.valorTotal = value;
    }

    /**
     * Gets the value of the custa property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the custa property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCusta().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CalcularBaixaCusta }
     *
     *
     */
    public List<CalcularBaixaCusta> getCusta() {
        // Creates and stores an empty list on first call, so this never returns null.
        if (custa == null) {
            custa = new ArrayList<>();
        }
        return this.custa;
    }

}
