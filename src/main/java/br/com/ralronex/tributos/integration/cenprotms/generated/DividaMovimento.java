package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de divida-movimento complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="divida-movimento">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="numero" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nossoNumero" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="especie" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="vencimento" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="emissao" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="praca" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "divida-movimento", propOrder = {
    "numero",
    "nossoNumero",
    "especie",
    "vencimento",
    "emissao",
    "praca"
})
public class DividaMovimento {

    // Same fields and order as divida-consultar, but this is a separate XML type,
    // divida-movimento, with no shared supertype. Moving data between the two means copying field
    // by field. Access is FIELD and every field must stay in propOrder, which fixes the element
    // sequence.
    @XmlElement(required = true)
    protected String numero;
    // Required only in the schema sense. A null nossoNumero is dropped from the output without
    // error unless validation is enabled.
    @XmlElement(required = true)
    protected String nossoNumero;
    // especie, emissao and praca are optional. Null means the element is absent, both when writing
    // and after reading.
    protected String especie;
    // vencimento stays a string, so whatever text is set is sent as is; no date format is
    // enforced.
    @XmlElement(required = true)
    protected String vencimento;
    protected String emissao;
    protected String praca;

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

}
