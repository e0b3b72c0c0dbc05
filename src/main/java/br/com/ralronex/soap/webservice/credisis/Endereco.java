/*
 * JAXB-bound address record of seven string elements, written in the exact propOrder sequence.
 * Every mapped field must stay listed in propOrder, or building the JAXB context fails with an
 * IllegalAnnotationsException. The setters store values exactly as given with no format checks, so
 * strings such as cep or uf go out unchanged.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Endereco", propOrder = {
    "endereco",
    "bairro",
    "complemento",
    "cep",
    "cidade",
    "uf",
    "numero"
})
public class Endereco {

    @XmlElement(required = true)
    protected String endereco;
    @XmlElement(required = true)
    protected String bairro;
    // This is the only field not marked required, so it may stay null, and it is then left out of
    // the marshalled output.
    protected String complemento;
    @XmlElement(required = true)
    protected String cep;
    @XmlElement(required = true)
    protected String cidade;
    @XmlElement(required = true)
    protected String uf;
    @XmlElement(required = true)
    protected String numero;

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String value) {
        this.endereco = value;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String value) {
        this.bairro = value;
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

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String value) {
        this.cidade = value;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String value) {
        this.uf = value;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String value) {
        this.numero = value;
    }
}
