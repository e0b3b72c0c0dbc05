package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request carrying a token and the titulo entries to calculate in a single call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CalcularBaixa", propOrder = {
    "token",
    "titulo"
})
public class CalcularBaixa {

    // required marks the schema only. A null token is not rejected by this class.
    @XmlElement(required = true)
    protected String token;
    // There is no setter: add entries through getTitulo. An empty list marshals to no titulo
    // elements at all.
    @XmlElement(required = true)
    protected List<CalcularBaixaRequestData> titulo;

    /**
     * Obtém o valor da propriedade token.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getToken() {
        return token;
    }

    /**
     * Define o valor da propriedade token.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setToken(String value) {
        this.token = value;
    }

    /**
     * Gets the value of the titulo property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the titulo property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTitulo().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CalcularBaixaRequestData }
     *
     *
     */
    public List<CalcularBaixaRequestData> getTitulo() {
        // The first call creates and stores the list, so callers can add to it without a null
        // check.
        if (titulo == null) {
            titulo = new ArrayList<>();
        }
        return this.titulo;
    }

}
