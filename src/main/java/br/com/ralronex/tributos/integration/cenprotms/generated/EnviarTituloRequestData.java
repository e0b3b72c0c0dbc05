package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de enviarTituloRequest complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="enviarTituloRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="alteracao" type="{http://www.w3.org/2001/XMLSchema}string" default="N" minOccurs="0"/>
 *         &lt;element name="cedente" type="{}xmlCedente" minOccurs="0"/>
 *         &lt;element name="sacador" type="{}xmlSacador" minOccurs="0"/>
 *         &lt;element name="devedor" type="{}devedor-enviar" maxOccurs="unbounded"/>
 *         &lt;element name="divida" type="{}divida-enviar"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enviarTituloRequest", propOrder = {
    "alteracao",
    "cedente",
    "sacador",
    "devedor",
    "divida"
})
public class EnviarTituloRequestData {

    // The class is named EnviarTituloRequestData but maps to the XML type enviarTituloRequest, and
    // that @XmlType name must stay. JAXB uses defaultValue "N" only while unmarshalling. The field
    // still starts as null, a null is not marshalled, and the getter returns null rather than "N"
    // until something sets it.
    @XmlElement(defaultValue = "N")
    protected String alteracao;
    // cedente and sacador are optional nested blocks and are left out when null.
    protected XmlCedente cedente;
    protected XmlSacador sacador;
    // devedor has no minOccurs, so at least one entry is expected, and each item becomes its own
    // devedor element.
    @XmlElement(required = true)
    protected List<DevedorEnviar> devedor;
    // divida is a single required block; a null is omitted without error unless validation is on.
    @XmlElement(required = true)
    protected DividaEnviar divida;

    /**
     * Obtém o valor da propriedade alteracao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlteracao() {
        return alteracao;
    }

    /**
     * Define o valor da propriedade alteracao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlteracao(String value) {
        this.alteracao = value;
    }

    /**
     * Obtém o valor da propriedade cedente.
     * 
     * @return
     *     possible object is
     *     {@link XmlCedente }
     *     
     */
    public XmlCedente getCedente() {
        return cedente;
    }

    /**
     * Define o valor da propriedade cedente.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlCedente }
     *     
     */
    public void setCedente(XmlCedente value) {
        this.cedente = value;
    }

    /**
     * Obtém o valor da propriedade sacador.
     * 
     * @return
     *     possible object is
     *     {@link XmlSacador }
     *     
     */
    public XmlSacador getSacador() {
        return sacador;
    }

    /**
     * Define o valor da propriedade sacador.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlSacador }
     *     
     */
    public void setSacador(XmlSacador value) {
        this.sacador = value;
    }

    /**
     * Gets the value of the devedor property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the devedor property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDevedor().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DevedorEnviar }
     * 
     * 
     * @return
     *     The value of the devedor property.
     */
    public List<DevedorEnviar> getDevedor() {
        // The list is created lazily, so this never returns null. Add items through the returned
        // list, since there is no setter.
        if (devedor == null) {
            devedor = new ArrayList<>();
        }
        return devedor;
    }

    /**
     * Obtém o valor da propriedade divida.
     * 
     * @return
     *     possible object is
     *     {@link DividaEnviar }
     *     
     */
    public DividaEnviar getDivida() {
        return divida;
    }

    /**
     * Define o valor da propriedade divida.
     * 
     * @param value
     *     allowed object is
     *     {@link DividaEnviar }
     *     
     */
    public void setDivida(DividaEnviar value) {
        this.divida = value;
    }

}
