/*
 * Carries the devedor-enviar XML type as thirteen String fields, written by field access in the
 * propOrder sequence from nome to email. Nine are marked required, and four (complemento,
 * principal, fone and email) are not. required only shapes the schema and the class itself checks
 * nothing, so callers must fill the required fields before sending.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devedor-enviar", propOrder = {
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
    "principal",
    "fone",
    "email"
})
public class DevedorEnviar {

    @XmlElement(required = true)
    protected String nome;
    // documentoTipo is a free String, so its allowed values are not enforced here.
    @XmlElement(required = true)
    protected String documentoTipo;
    @XmlElement(required = true)
    protected String documento;
    @XmlElement(required = true)
    protected String endereco;
    // numero and cep are Strings, not numbers, so the values keep any leading zeros or formatting
    // the caller gives.
    @XmlElement(required = true)
    protected String numero;
    // Optional; a null complemento simply has no element in the output between numero and cep.
    protected String complemento;
    @XmlElement(required = true)
    protected String cep;
    @XmlElement(required = true)
    protected String bairro;
    @XmlElement(required = true)
    protected String municipio;
    // uf is a String with no length limit in this class.
    @XmlElement(required = true)
    protected String uf;
    // principal, fone and email are optional Strings and are written only when set.
    protected String principal;
    protected String fone;
    protected String email;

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

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String value) {
        this.principal = value;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String value) {
        this.fone = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

}
