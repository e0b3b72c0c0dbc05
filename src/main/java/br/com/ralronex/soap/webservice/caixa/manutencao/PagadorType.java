/*
 * JAXB binding of the payer, written in the order CPF, NOME, CNPJ, RAZAO_SOCIAL, ENDERECO. Every
 * element is optional and null fields are left out. The class does not check that only the person
 * pair or only the company pair is set.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Payer (pagador) of a boleto: CPF and name of a natural person, or CNPJ and company name, and the address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagador_Type", propOrder = {"cpf", "nome", "cnpj", "razaosocial", "endereco"})
public class PagadorType {

    // Held as a Long, so the number carries no leading zeros or punctuation.
    @XmlElement(name = "CPF")
    protected Long cpf;

    @XmlElement(name = "NOME")
    protected String nome;

    // Held as text, unlike CPF, so leading zeros and any formatting given are sent unchanged.
    @XmlElement(name = "CNPJ")
    protected String cnpj;

    @XmlElement(name = "RAZAO_SOCIAL")
    protected String razaosocial;

    // A nested address element; when it is null no ENDERECO element is written.
    @XmlElement(name = "ENDERECO")
    protected EnderecoType endereco;

    public Long getCPF() {
        return cpf;
    }

    public void setCPF(Long value) {
        this.cpf = value;
    }

    public String getNOME() {
        return nome;
    }

    public void setNOME(String value) {
        this.nome = value;
    }

    public String getCNPJ() {
        return cnpj;
    }

    public void setCNPJ(String value) {
        this.cnpj = value;
    }

    public String getRAZAOSOCIAL() {
        return razaosocial;
    }

    public void setRAZAOSOCIAL(String value) {
        this.razaosocial = value;
    }

    public EnderecoType getENDERECO() {
        return endereco;
    }

    public void setENDERECO(EnderecoType value) {
        this.endereco = value;
    }
}
