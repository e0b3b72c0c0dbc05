/*
 * JAXB-bound cedente-response type describing one cedente: five string fields followed by a nested
 * CedenteEndereco and CedenteBancario. Both CedenteCadastroResponseData and
 * CedenteConsultaResponseData hold lists of this type.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cedente-response", propOrder = {"nome", "codigo", "email", "telefone", "documento", "endereco", "dadosBancario"})
public class CedenteResponse {

    // No element here is marked required, so a response may carry any subset of them, and missing
    // ones read as null.
    protected String nome;
    protected String codigo;
    protected String email;
    protected String telefone;
    protected String documento;
    // Nested objects are written using their own types' element orders. A null reference omits the
    // whole element, including any children the nested type marks required.
    protected CedenteEndereco endereco;
    protected CedenteBancario dadosBancario;

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String value) {
        this.telefone = value;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String value) {
        this.documento = value;
    }

    public CedenteEndereco getEndereco() {
        return endereco;
    }

    public void setEndereco(CedenteEndereco value) {
        this.endereco = value;
    }

    public CedenteBancario getDadosBancario() {
        return dadosBancario;
    }

    public void setDadosBancario(CedenteBancario value) {
        this.dadosBancario = value;
    }

}
