/*
 * Binds a party record of CPF, NOME, CNPJ and RAZAO_SOCIAL plus a nested EnderecoType, held by
 * QrcodeType as DEVEDOR; every element is optional and written only when non-null.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devedor_Type", propOrder = {
    "cpf",
    "nome",
    "cnpj",
    "razaosocial",
    "endereco"
})
public class DevedorType {

    @XmlElement(name = "CPF")
    protected Long cpf;
    @XmlElement(name = "NOME")
    protected String nome;
    @XmlElement(name = "CNPJ")
    protected String cnpj;
    @XmlElement(name = "RAZAO_SOCIAL")
    protected String razaosocial;
    // Held by reference: the setter stores the given object, so later edits to it appear here.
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
