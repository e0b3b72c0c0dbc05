/*
 * Holds six Double amounts for the custas-consultar XML type, bound by field. Three of them use
 * XML element names with underscores that differ from their Java field names, so only the name
 * attribute sets the XML name.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists Java field names, not XML names, so it says gravacaoEletronica where the element
 * is gravacao_eletronica; a field added to the class must also be listed here, or JAXB rejects the
 * mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "custas-consultar", propOrder = {
    "confirmacao",
    "retorno",
    "despesas",
    "gravacaoEletronica",
    "distribuicaoConfirmacao",
    "distribuicaoRetorno"
})
public class CustasConsultar {

    protected Double confirmacao;
    protected Double retorno;
    protected Double despesas;
    // Renaming this field leaves the XML element gravacao_eletronica unchanged, but the entry in
    // propOrder must be renamed with it.
    @XmlElement(name = "gravacao_eletronica")
    protected Double gravacaoEletronica;
    @XmlElement(name = "distribuicao_confirmacao")
    protected Double distribuicaoConfirmacao;
    @XmlElement(name = "distribuicao_retorno")
    protected Double distribuicaoRetorno;

    public Double getConfirmacao() {
        return confirmacao;
    }

    public void setConfirmacao(Double value) {
        this.confirmacao = value;
    }

    public Double getRetorno() {
        return retorno;
    }

    public void setRetorno(Double value) {
        this.retorno = value;
    }

    public Double getDespesas() {
        return despesas;
    }

    public void setDespesas(Double value) {
        this.despesas = value;
    }

    public Double getGravacaoEletronica() {
        return gravacaoEletronica;
    }

    public void setGravacaoEletronica(Double value) {
        this.gravacaoEletronica = value;
    }

    public Double getDistribuicaoConfirmacao() {
        return distribuicaoConfirmacao;
    }

    public void setDistribuicaoConfirmacao(Double value) {
        this.distribuicaoConfirmacao = value;
    }

    public Double getDistribuicaoRetorno() {
        return distribuicaoRetorno;
    }

    public void setDistribuicaoRetorno(Double value) {
        this.distribuicaoRetorno = value;
    }

}
