package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies a protocol for a calculation. Only protocolo is required, and propOrder must list
 * every field in element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calcular-baixa-request", propOrder = {
    "protocolo",
    "dataProtocolo",
    "uf",
    "municipio",
    "codigo"
})
public class CalcularBaixaRequest {

    // required marks the schema only. This class still accepts and stores a null protocolo.
    @XmlElement(required = true)
    protected String protocolo;
    // Optional, and kept as text with no date parsing or format check.
    protected String dataProtocolo;
    // uf, municipio and codigo are optional filters that are left out of the XML when null. No
    // validation of their values is done here.
    protected String uf;
    protected String municipio;
    protected String codigo;

    /**
     * Obtém o valor da propriedade protocolo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProtocolo() {
        return protocolo;
    }

    /**
     * Define o valor da propriedade protocolo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProtocolo(String value) {
        this.protocolo = value;
    }

    /**
     * Obtém o valor da propriedade dataProtocolo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDataProtocolo() {
        return dataProtocolo;
    }

    /**
     * Define o valor da propriedade dataProtocolo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDataProtocolo(String value) {
        this.dataProtocolo = value;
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
     * Obtém o valor da propriedade codigo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCodigo() {
        return codigo;
    }

    /**
     * Define o valor da propriedade codigo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCodigo(String value) {
        this.codigo = value;
    }

}
