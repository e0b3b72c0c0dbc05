/*
 * JAXB-bound record with strings nome, nomeFantasia, cpfCnpj, identidade and dataNascimento plus
 * nested Endereco and Contatos objects, written in propOrder sequence. Four fields are marked
 * required in the schema (nome, cpfCnpj, endereco and contatos), yet the setters accept any value,
 * including null.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Pessoa", propOrder = {
    "nome",
    "nomeFantasia",
    "cpfCnpj",
    "identidade",
    "dataNascimento",
    "endereco",
    "contatos"
})
public class Pessoa {

    @XmlElement(required = true)
    protected String nome;
    protected String nomeFantasia;
    @XmlElement(required = true)
    protected String cpfCnpj;
    protected String identidade;
    // Kept as a plain string rather than an xs:date, so its format is whatever the caller
    // supplies.
    protected String dataNascimento;
    @XmlElement(required = true)
    protected Endereco endereco;
    // Set as a whole object and never created here, so it stays null until setContatos is called.
    @XmlElement(required = true)
    protected Contatos contatos;

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String value) {
        this.nomeFantasia = value;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String value) {
        this.cpfCnpj = value;
    }

    public String getIdentidade() {
        return identidade;
    }

    public void setIdentidade(String value) {
        this.identidade = value;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(String value) {
        this.dataNascimento = value;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco value) {
        this.endereco = value;
    }

    public Contatos getContatos() {
        return contatos;
    }

    public void setContatos(Contatos value) {
        this.contatos = value;
    }
}
