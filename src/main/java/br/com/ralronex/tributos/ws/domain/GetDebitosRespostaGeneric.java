package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Body shared by the GetDebitos* SOAP answers: the debts as a JSON document in the return element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GetDebitosRespostaGeneric {

    @XmlElement(name = "return", required = true)
    private String retorno;

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }

}
