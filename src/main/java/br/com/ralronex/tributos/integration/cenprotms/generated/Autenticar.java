package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper that holds a single credenciais element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Autenticar", propOrder = {
    "credenciais"
})
public class Autenticar {

    // required only marks the element in the schema. The class does not reject null, so set
    // credenciais before sending.
    @XmlElement(required = true)
    protected AutenticarRequestData credenciais;

    /**
     * Obtém o valor da propriedade credenciais.
     *
     * @return
     *     possible object is
     *     {@link AutenticarRequestData }
     *
     */
    public AutenticarRequestData getCredenciais() {
        return credenciais;
    }

    /**
     * Define o valor da propriedade credenciais.
     *
     * @param value
     *     allowed object is
     *     {@link AutenticarRequestData }
     *
     */
    public void setCredenciais(AutenticarRequestData value) {
        this.credenciais = value;
    }

}
