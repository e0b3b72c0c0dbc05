/*
 * Holds a sacador's name, document, postal address and optional empresa and filial for the
 * xmlSacador XML type. It repeats the ten elements of SacadorConsultar in the same order and adds
 * two optional trailing ones. JAXB binds the fields directly, and the required flags affect the
 * schema, not the setters.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmlSacador", propOrder = {
    "nome",
    "documentoTipo",
    "documento",
    "endereco",
    "numero",
    "complemento",
    "cep",
    "bairro",
    "municipio",
    "uf",
    "empresa",
    "filial"
})
public class XmlSacador {

    // Required elements marshal only when set; a null field is left out of the output rather than
    // rejected.
    @XmlElement(required = true)
    protected String nome;
    @XmlElement(required = true)
    protected String documentoTipo;
    // Independent of documentoTipo; nothing ties the document's format to the declared type.
    @XmlElement(required = true)
    protected String documento;
    @XmlElement(required = true)
    protected String endereco;
    // numero stays text, so the street number may hold characters beyond digits.
    @XmlElement(required = true)
    protected String numero;
    // Optional, like empresa and filial below; null means the element is simply absent.
    protected String complemento;
    @XmlElement(required = true)
    protected String cep;
    @XmlElement(required = true)
    protected String bairro;
    @XmlElement(required = true)
    protected String municipio;
    // uf is plain text; no length or allowed-value rule is applied here.
    @XmlElement(required = true)
    protected String uf;
    // Optional and placed after uf by propOrder, so these two are the last elements written.
    protected String empresa;
    protected String filial;

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getDocumentoTipo() {
        return documentoTipo;
    }

    public void setDocumentoTipo(String value) {
        this.documentoTipo = value;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String value) {
        this.documento = value;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String value) {
        this.endereco = value;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String value) {
        this.numero = value;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String value) {
        this.complemento = value;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String value) {
        this.cep = value;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String value) {
        this.bairro = value;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String value) {
        this.municipio = value;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String value) {
        this.uf = value;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String value) {
        this.empresa = value;
    }

    public String getFilial() {
        return filial;
    }

    public void setFilial(String value) {
        this.filial = value;
    }

}
