/*
 * JAXB binding of the after-due-date action, written as ACAO followed by NUMERO_DIAS. Both
 * elements are marked required in the schema, but marshalling does not enforce it.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * What the bank does after the due date (return or protest) and after how many days.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pos_vencimento_Type", propOrder = {"acao", "numerodias"})
public class PosVencimentoType {

    @XmlElement(name = "ACAO", required = true)
    protected String acao;

    // A Short limits the day count to 32767.
    @XmlElement(name = "NUMERO_DIAS", required = true)
    protected Short numerodias;

    public String getACAO() {
        return acao;
    }

    public void setACAO(String value) {
        this.acao = value;
    }

    public Short getNUMERODIAS() {
        return numerodias;
    }

    public void setNUMERODIAS(Short value) {
        this.numerodias = value;
    }
}
