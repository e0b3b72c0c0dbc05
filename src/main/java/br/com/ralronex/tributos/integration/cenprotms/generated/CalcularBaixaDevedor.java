package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Debtor data for a calculation. Only documento is required, and propOrder must list every field
 * in element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calcular-baixa-devedor", propOrder = {
    "documento",
    "nome",
    "endereco",
    "cep",
    "bairro",
    "municipio",
    "uf"
})
public class CalcularBaixaDevedor {

    // The only required field. required affects only the schema, so this class still accepts null
    // here.
    @XmlElement(required = true)
    protected String documento;
    // The remaining fields are optional and are omitted from the XML when null.
    protected String nome;
    protected String endereco;
    // The postal code is text, so leading zeros survive. A numeric type would turn a code starting
    // with 0 into a shorter number.
    protected String cep;
    protected String bairro;
    protected String municipio;
    // No check is made that uf holds a valid state code. Whatever is set is sent as is.
    protected String uf;

    /**
     * Obtém o valor da propriedade documento.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocumento() {
        return documento;
    }

    /**
     * Define o valor da propriedade documento.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocumento(String value) {
        this.documento = value;
    }

    /**
     * Obtém o valor da propriedade nome.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNome() {
        return nome;
    }

    /**
     * Define o valor da propriedade nome.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNome(String value) {
        this.nome = value;
    }

    /**
     * Obtém o valor da propriedade endereco.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEndereco() {
        return endereco;
    }

    /**
     * Define o valor da propriedade endereco.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEndereco(String value) {
        this.endereco = value;
    }

    /**
     * Obtém o valor da propriedade cep.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCep() {
        return cep;
    }

    /**
     * Define o valor da propriedade cep.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCep(String value) {
        this.cep = value;
    }

    /**
     * Obtém o valor da propriedade bairro.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBairro() {
        return bairro;
    }

    /**
     * Define o valor da propriedade bairro.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBairro(String value) {
        this.bairro = value;
    }

    /**
     * Obtém o valor da propriedade municipio.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMunicipio() {
        return municipio;
    }

    /**
     * Define o valor da propriedade municipio.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMunicipio(String value) {
        this.municipio = value;
    }

    /**
     * Obtém o valor da propriedade uf.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUf() {
        return uf;
    }

    /**
     * Define o valor da propriedade uf.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUf(String value) {
        this.uf = value;
    }

}
