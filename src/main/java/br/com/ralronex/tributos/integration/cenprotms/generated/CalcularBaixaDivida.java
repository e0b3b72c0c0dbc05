package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Debt data for a calculation. The first five elements are required and the rest are optional.
 * propOrder must list every field in element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calcular-baixa-divida", propOrder = {
    "numero",
    "nossoNumero",
    "especie",
    "emissao",
    "vencimento",
    "praca",
    "valor",
    "saldo"
})
public class CalcularBaixaDivida {

    // required affects only the schema. None of these five fields rejects null in this class, so
    // callers must fill numero, nossoNumero, especie, emissao and vencimento.
    @XmlElement(required = true)
    protected String numero;
    @XmlElement(required = true)
    protected String nossoNumero;
    @XmlElement(required = true)
    protected String especie;
    // emissao and vencimento are plain text. No date format is checked or parsed here.
    @XmlElement(required = true)
    protected String emissao;
    @XmlElement(required = true)
    protected String vencimento;
    protected String praca;
    // Unlike the Double amounts in CalcularBaixaCusta, valor and saldo are text. No number parsing
    // happens here, so the decimal format is up to the caller.
    protected String valor;
    // saldo is not derived from valor or checked against it.
    protected String saldo;

    /**
     * Obtém o valor da propriedade numero.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNumero() {
        return numero;
    }

    /**
     * Define o valor da propriedade numero.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNumero(String value) {
        this.numero = value;
    }

    /**
     * Obtém o valor da propriedade nossoNumero.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNossoNumero() {
        return nossoNumero;
    }

    /**
     * Define o valor da propriedade nossoNumero.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNossoNumero(String value) {
        this.nossoNumero = value;
    }

    /**
     * Obtém o valor da propriedade especie.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEspecie() {
        return especie;
    }

    /**
     * Define o valor da propriedade especie.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEspecie(String value) {
        this.especie = value;
    }

    /**
     * Obtém o valor da propriedade emissao.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEmissao() {
        return emissao;
    }

    /**
     * Define o valor da propriedade emissao.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEmissao(String value) {
        this.emissao = value;
    }

    /**
     * Obtém o valor da propriedade vencimento.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVencimento() {
        return vencimento;
    }

    /**
     * Define o valor da propriedade vencimento.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVencimento(String value) {
        this.vencimento = value;
    }

    /**
     * Obtém o valor da propriedade praca.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPraca() {
        return praca;
    }

    /**
     * Define o valor da propriedade praca.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPraca(String value) {
        this.praca = value;
    }

    /**
     * Obtém o valor da propriedade valor.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getValor() {
        return valor;
    }

    /**
     * Define o valor da propriedade valor.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setValor(String value) {
        this.valor = value;
    }

    /**
     * Obtém o valor da propriedade saldo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSaldo() {
        return saldo;
    }

    /**
     * Define o valor da propriedade saldo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSaldo(String value) {
        this.saldo = value;
    }

}
