package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry of ApresentanteConsultaResponseData. JAXB binds the fields directly in propOrder
 * order, and that list must name every field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "apresentante-response", propOrder = {
    "nome",
    "codigo",
    "email",
    "telefone",
    "documento",
    "endereco"
})
public class ApresentanteResponse {

    // No element is required, so every field, including endereco, may be null after unmarshalling.
    protected String nome;
    protected String codigo;
    protected String email;
    protected String telefone;
    protected String documento;
    // Uses the CedenteEndereco type for the address, so changing that class changes how this
    // response is read.
    protected CedenteEndereco endereco;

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
     * Obtém o valor da propriedade email.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEmail() {
        return email;
    }

    /**
     * Define o valor da propriedade email.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Obtém o valor da propriedade telefone.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTelefone() {
        return telefone;
    }

    /**
     * Define o valor da propriedade telefone.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTelefone(String value) {
        this.telefone = value;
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
     * Obtém o valor da propriedade endereco.
     *
     * @return
     *     possible object is
     *     {@link CedenteEndereco }
     *
     */
    public CedenteEndereco getEndereco() {
        // Check for null before reading address parts, since the element may be absent.
        return endereco;
    }

    /**
     * Define o valor da propriedade endereco.
     *
     * @param value
     *     allowed object is
     *     {@link CedenteEndereco }
     *
     */
    public void setEndereco(CedenteEndereco value) {
        this.endereco = value;
    }

}
