/*
 * JAXB-bound cedente-bancario type with banco, agencia, conta and operacao strings;
 * CedenteResponse nests it as dadosBancario.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cedente-bancario", propOrder = {"banco", "agencia", "conta", "operacao"})
public class CedenteBancario {

    // banco, agencia and conta are marked required in the schema. They are kept as strings with no
    // check on length or content.
    @XmlElement(required = true)
    protected String banco;
    @XmlElement(required = true)
    protected String agencia;
    @XmlElement(required = true)
    protected String conta;
    // operacao is the only optional element here; a null value is left out of the XML.
    protected String operacao;

    public String getBanco() {
        return banco;
    }

    public void setBanco(String value) {
        this.banco = value;
    }

    public String getAgencia() {
        return agencia;
    }

    public void setAgencia(String value) {
        this.agencia = value;
    }

    public String getConta() {
        return conta;
    }

    public void setConta(String value) {
        this.conta = value;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String value) {
        this.operacao = value;
    }

}
