/*
 * Holds a party's name, document and postal address for the sacador-consultar XML type. JAXB binds
 * the fields directly, so the getters and setters play no part in marshalling, and propOrder fixes
 * the order of the ten elements on output. Every element except complemento is flagged required.
 * That shapes the schema only: the setters accept null and nothing here validates.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sacador-consultar", propOrder = {
    "nome",
    "documentoTipo",
    "documento",
    "endereco",
    "numero",
    "complemento",
    "cep",
    "bairro",
    "municipio",
    "uf"
})
public class SacadorConsultar {

    // required = true becomes a minimum of one occurrence in a schema derived from this class. At
    // runtime an unset value is simply left out on marshal.
    @XmlElement(required = true)
    protected String nome;
    @XmlElement(required = true)
    protected String documentoTipo;
    @XmlElement(required = true)
    protected String documento;
    @XmlElement(required = true)
    protected String endereco;
    // numero is text rather than a number, so values that are not purely digits survive the round
    // trip.
    @XmlElement(required = true)
    protected String numero;
    // The only optional element; an absent value leaves this field null after unmarshalling.
    protected String complemento;
    @XmlElement(required = true)
    protected String cep;
    @XmlElement(required = true)
    protected String bairro;
    @XmlElement(required = true)
    protected String municipio;
    @XmlElement(required = true)
    protected String uf;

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

}
