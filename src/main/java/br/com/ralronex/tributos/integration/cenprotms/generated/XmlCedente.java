/*
 * Holds a cedente's identity, postal address and an optional financial split for the xmlCedente
 * XML type. JAXB binds the fields directly and writes the twelve elements in propOrder order.
 * codigo, complemento and divisaoFinanceira are optional. The rest are flagged required, which
 * affects the schema but is not checked by the setters.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmlCedente", propOrder = {
    "codigo",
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
    "divisaoFinanceira"
})
public class XmlCedente {

    // Optional and first in propOrder, so when set it is written ahead of nome; when null the
    // element is omitted.
    protected String codigo;
    @XmlElement(required = true)
    protected String nome;
    @XmlElement(required = true)
    protected String documentoTipo;
    // Stored as text alongside documentoTipo. The two are separate elements, and nothing here
    // checks that the document matches its type.
    @XmlElement(required = true)
    protected String documento;
    @XmlElement(required = true)
    protected String endereco;
    @XmlElement(required = true)
    protected String numero;
    protected String complemento;
    @XmlElement(required = true)
    protected String cep;
    @XmlElement(required = true)
    protected String bairro;
    @XmlElement(required = true)
    protected String municipio;
    @XmlElement(required = true)
    protected String uf;
    // Marshalled as a nested child element carrying its own list of cedente entries; null omits
    // the whole block.
    protected XmlDivisaoFinanceira divisaoFinanceira;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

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

    public XmlDivisaoFinanceira getDivisaoFinanceira() {
        return divisaoFinanceira;
    }

    // Replaces the whole split object, and the stored reference is the one the caller passed, so
    // later changes to its list show up here.
    public void setDivisaoFinanceira(XmlDivisaoFinanceira value) {
        this.divisaoFinanceira = value;
    }

}
