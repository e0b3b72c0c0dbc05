package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper. credenciais is not required and may be null when the service omits it, so
 * check getCredenciais for null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AutenticarResponse", propOrder = {
    "credenciais"
})
public class AutenticarResponse {

    protected AutenticarResponseData credenciais;

    /**
     * Obtém o valor da propriedade credenciais.
     *
     * @return
     *     possible object is
     *     {@link AutenticarResponseData }
     *
     */
    public AutenticarResponseData getCredenciais() {
        return credenciais;
    }

    /**
     * Define o valor da propriedade credenciais.
     *
     * @param value
     *     allowed object is
     *     {@link AutenticarResponseData }
     *
     */
    public void setCredenciais(AutenticarResponseData value) {
        this.credenciais = value;
    }

}
