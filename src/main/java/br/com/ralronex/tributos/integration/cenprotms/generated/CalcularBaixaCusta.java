package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One cost line inside CalcularBaixaCustas. JAXB binds the fields directly in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calcular-baixa-custa", propOrder = {
    "tipoCusta",
    "valor",
    "valorImpostos",
    "valorTotal",
    "observacao"
})
public class CalcularBaixaCusta {

    protected String tipoCusta;
    // Boxed Doubles keep an absent amount as null. Unboxing one into a double throws
    // NullPointerException.
    protected Double valor;
    protected Double valorImpostos;
    // valorTotal is taken as sent. Nothing checks it against valor plus valorImpostos, and doubles
    // do not add exactly: 0.1 + 0.2 gives 0.30000000000000004.
    protected Double valorTotal;
    // Optional free text, null when absent.
    protected String observacao;

    /**
     * Obtém o valor da propriedade tipoCusta.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTipoCusta() {
        return tipoCusta;
    }

    /**
     * Define o valor da propriedade tipoCusta.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTipoCusta(String value) {
        this.tipoCusta = value;
    }

    /**
     * Obtém o valor da propriedade valor.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getValor() {
        return valor;
    }

    /**
     * Define o valor da propriedade valor.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setValor(Double value) {
        this.valor = value;
    }

    /**
     * Obtém o valor da propriedade valorImpostos.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getValorImpostos() {
        return valorImpostos;
    }

    /**
     * Define o valor da propriedade valorImpostos.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setValorImpostos(Double value) {
        this.valorImpostos = value;
    }

    /**
     * Obtém o valor da propriedade valorTotal.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getValorTotal() {
        return valorTotal;
    }

    /**
     * Define o valor da propriedade valorTotal.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setValorTotal(Double value) {
        this.valorTotal = value;
    }

    /**
     * Obtém o valor da propriedade observacao.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getObservacao() {
        return observacao;
    }

    /**
     * Define o valor da propriedade observacao.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setObservacao(String value) {
        this.observacao = value;
    }

}
