/*
 * JAXB binding of the payer address. Field access reads the protected fields directly, and the
 * five optional elements are written in propOrder; any null field is left out of the XML.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Address of the payer (pagador) of a boleto: street, neighbourhood, city, state and postal code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "endereco_Type", propOrder = {"logradouro", "bairro", "cidade", "uf", "cep"})
public class EnderecoType {

    @XmlElement(name = "LOGRADOURO")
    protected String logradouro;

    @XmlElement(name = "BAIRRO")
    protected String bairro;

    @XmlElement(name = "CIDADE")
    protected String cidade;

    @XmlElement(name = "UF")
    protected String uf;

    // As an Integer, the postal code holds digits only with no separator and no leading zeros, so
    // a code written 01234567 is held and sent as 1234567.
    @XmlElement(name = "CEP")
    protected Integer cep;

    public String getLOGRADOURO() {
        return logradouro;
    }

    public void setLOGRADOURO(String value) {
        this.logradouro = value;
    }

    public String getBAIRRO() {
        return bairro;
    }

    public void setBAIRRO(String value) {
        this.bairro = value;
    }

    public String getCIDADE() {
        return cidade;
    }

    public void setCIDADE(String value) {
        this.cidade = value;
    }

    // Plain text: nothing here checks its length or its value.
    public String getUF() {
        return uf;
    }

    public void setUF(String value) {
        this.uf = value;
    }

    public Integer getCEP() {
        return cep;
    }

    public void setCEP(Integer value) {
        this.cep = value;
    }
}
