/*
 * JAXB maps the single optional RETORNO element to a String field, exposed through a plain getter
 * and setter.
 */
package br.gov.obletor.sibar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Messages of a business-control entry of a bus answer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mensagens_controle_negocial_Type", propOrder = {"retorno"})
public class MensagensControleNegocialType {

    // Not required, so it is null when the answer omits RETORNO.
    @XmlElement(name = "RETORNO")
    protected String retorno;

    public String getRETORNO() {
        return retorno;
    }

    public void setRETORNO(String value) {
        this.retorno = value;
    }
}
