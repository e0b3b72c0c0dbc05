/*
 * Carries the fields sent to change an existing boleto, identified by idWeb. JAXB binds the fields
 * directly, and the XML element order comes from propOrder, not from declaration order. Fields
 * marked required are mandatory in the schema. The others are left out of the output when null.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlterarBoletoRequest", propOrder = {
        "idWeb",
        "valor",
        "protesto",
        "dataVencimento",
        "instrucao",
        "multa",
        "juros",
        "desconto1",
        "desconto2",
        "desconto3",
        "documento",
        "dataLimitePagamento"
})
public class AlterarBoletoRequest {

    @XmlElement(required = true)
    protected String idWeb;
    // Primitive float, so it is always written, and a missing element leaves it at 0.0 after
    // unmarshalling.
    protected float valor;
    // Reuses the Carencia type (tipo plus dias) to describe protesto.
    @XmlElement(required = true)
    protected Carencia protesto;
    // Mapped to xs:date rather than dateTime, and the same holds for dataLimitePagamento.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataVencimento;
    // Optional: a null instrucao, multa or juros produces no element at all.
    protected String instrucao;
    protected Multa multa;
    protected Juros juros;
    // Three optional discount entries of the same type, written in the fixed order desconto1,
    // desconto2, desconto3 given by propOrder.
    protected Desconto desconto1;
    protected Desconto desconto2;
    protected Desconto desconto3;
    // Required document identifier, placed after the discounts and before dataLimitePagamento in
    // the XML sequence.
    @XmlElement(required = true)
    protected String documento;
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataLimitePagamento;

    public String getIdWeb() {
        return idWeb;
    }

    public void setIdWeb(String value) {
        this.idWeb = value;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float value) {
        this.valor = value;
    }

    public Carencia getProtesto() {
        return protesto;
    }

    public void setProtesto(Carencia value) {
        this.protesto = value;
    }

    public XMLGregorianCalendar getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(XMLGregorianCalendar value) {
        this.dataVencimento = value;
    }

    public String getInstrucao() {
        return instrucao;
    }

    public void setInstrucao(String value) {
        this.instrucao = value;
    }

    public Multa getMulta() {
        return multa;
    }

    public void setMulta(Multa value) {
        this.multa = value;
    }

    public Juros getJuros() {
        return juros;
    }

    public void setJuros(Juros value) {
        this.juros = value;
    }

    public Desconto getDesconto1() {
        return desconto1;
    }

    public void setDesconto1(Desconto value) {
        this.desconto1 = value;
    }

    public Desconto getDesconto2() {
        return desconto2;
    }

    public void setDesconto2(Desconto value) {
        this.desconto2 = value;
    }

    public Desconto getDesconto3() {
        return desconto3;
    }

    public void setDesconto3(Desconto value) {
        this.desconto3 = value;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String value) {
        this.documento = value;
    }

    public XMLGregorianCalendar getDataLimitePagamento() {
        return dataLimitePagamento;
    }

    public void setDataLimitePagamento(XMLGregorianCalendar value) {
        this.dataLimitePagamento = value;
    }

}
