package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Search filter for the consulta call. propOrder sets the element order and must stay in step with
 * the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "apresentante-consulta-request", propOrder = {
    "nome",
    "codigo",
    "documento",
    "uf",
    "municipio",
    "ativo"
})
public class ApresentanteConsultaRequest {

    // Every filter is optional. A null field is left out of the marshalled XML.
    protected String nome;
    protected String codigo;
    protected String documento;
    protected String uf;
    protected String municipio;
    // defaultValue only applies when JAXB unmarshals an empty ativo element. The field starts null
    // and a null ativo is omitted on marshalling, not sent as S. Set it explicitly to send a
    // value.
    @XmlElement(defaultValue = "S")
    protected String ativo;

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
     * Obtém o valor da propriedade ativo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAtivo() {
        // No fallback to the declared default happens here.
        return ativo;
    }

    /**
     * Define o valor da propriedade ativo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAtivo(String value) {
        this.ativo = value;
    }

}
