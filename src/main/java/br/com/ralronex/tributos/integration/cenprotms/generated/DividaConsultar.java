package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de divida-consultar complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="divida-consultar">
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
@XmlType(name = "divida-consultar", propOrder = {
    "numero",
    "nossoNumero",
    "especie",
    "vencimento",
    "emissao",
    "praca"
})
public class DividaConsultar {

    // JAXB reads and writes these fields directly because access is FIELD, so the getters and
    // setters are not called during marshalling or unmarshalling. No element name is given, so
    // each element takes its field's name, and renaming a field renames the XML element. Every
    // field must also be listed in propOrder, which fixes the element sequence as numero,
    // nossoNumero, especie, vencimento, emissao, praca.
    @XmlElement(required = true)
    protected String numero;
    // required = true only marks the element as mandatory in the schema. JAXB does not reject a
    // null here on its own; the element is simply left out unless schema validation is enabled.
    @XmlElement(required = true)
    protected String nossoNumero;
    // especie, emissao and praca are optional. A null field leaves the element out, and an absent
    // element unmarshals back to null.
    protected String especie;
    // vencimento is a plain string, so no date parsing or format check happens here and the text
    // goes out exactly as set.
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
