package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps the result of a consulta: a count, the matching entries and the service status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "apresentante-consulta-response", propOrder = {
    "total",
    "apresentante",
    "resposta"
})
public class ApresentanteConsultaResponseData {

    // Because this is a primitive, an absent total reads as 0, the same as an empty result. It is
    // not checked against the list size.
    protected int total;
    // nillable allows xsi:nil entries, which arrive as null elements, so check each item for null
    // when iterating.
    @XmlElement(nillable = true)
    protected List<ApresentanteResponse> apresentante;
    protected StatusResponse resposta;

    /**
     * Obtém o valor da propriedade total.
     *
     */
    public int getTotal() {
        return total;
    }

    /**
     * Define o valor da propriedade total.
     *
     */
    public void setTotal(int value) {
        this.total = value;
    }

    /**
     * Gets the value of the apresentante property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the apresentante property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getApresentante().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ApresentanteResponse }
     *
     *
     */
    public List<ApresentanteResponse> getApresentante() {
        // Creates and stores an empty list on first call, so this never returns null and a missing
        // list looks like an empty one.
        if (apresentante == null) {
            apresentante = new ArrayList<>();
        }
        return this.apresentante;
    }

    /**
     * Obtém o valor da propriedade resposta.
     *
     * @return
     *     possible object is
     *     {@link StatusResponse }
     *
     */
    public StatusResponse getResposta() {
        return resposta;
    }

    /**
     * Define o valor da propriedade resposta.
     *
     * @param value
     *     allowed object is
     *     {@link StatusResponse }
     *
     */
    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

}
