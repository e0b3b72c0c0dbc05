package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request that sends a token and one or more cedente records in a single call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CadastrarCedente", propOrder = {
    "token",
    "cedente"
})
public class CadastrarCedente {

    // required affects only the schema. Nothing here stops a null token from being marshalled.
    @XmlElement(required = true)
    protected String token;
    // There is no setter: add entries through getCedente. An empty list produces no cedente
    // elements even though the element is required.
    @XmlElement(required = true)
    protected List<CedenteCadastro> cedente;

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
     * Gets the value of the cedente property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cedente property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCedente().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CedenteCadastro }
     *
     *
     */
    public List<CedenteCadastro> getCedente() {
        // The first call creates and stores the list, so this never returns null.
        if (cedente == null) {
            cedente = new ArrayList<>();
        }
        return this.cedente;
    }

}
