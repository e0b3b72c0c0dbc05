/*
 * JAXB-bound cedente-endereco type that CedenteResponse nests as endereco. It holds endereco,
 * complemento, cep, bairro, municipio and uf as strings.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cedente-endereco", propOrder = {"endereco", "complemento", "cep", "bairro", "municipio", "uf"})
public class CedenteEndereco {

    // Five of the six elements are required in the schema. The setters accept any value, null
    // included, so the caller must fill them before writing.
    @XmlElement(required = true)
    protected String endereco;
    // complemento is the only optional element; left null, it is omitted from the XML.
    protected String complemento;
    // cep is kept as a String and is written exactly as set, with no formatting or check.
    @XmlElement(required = true)
    protected String cep;
    @XmlElement(required = true)
    protected String bairro;
    @XmlElement(required = true)
    protected String municipio;
    @XmlElement(required = true)
    protected String uf;

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String value) {
        this.endereco = value;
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
