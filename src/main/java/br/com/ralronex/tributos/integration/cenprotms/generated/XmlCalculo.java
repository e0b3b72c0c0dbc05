/*
 * Describes one entry of the calculo list that XmlPlanilha keeps, bound to the xmlCalculo XML
 * type. JAXB binds the fields directly and writes them in propOrder order, and every element
 * except observacao is flagged required.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmlCalculo", propOrder = {
    "parcela",
    "vencimento",
    "valor",
    "saldo",
    "juros",
    "multa",
    "mora",
    "observacao"
})
public class XmlCalculo {

    @XmlElement(required = true)
    protected String parcela;
    @XmlElement(required = true)
    protected String vencimento;
    // Amounts are held as strings, so number formatting and decimal separators pass through
    // unchanged, and any arithmetic needs the caller to parse them.
    @XmlElement(required = true)
    protected String valor;
    @XmlElement(required = true)
    protected String saldo;
    // These per-entry juros, multa and mora share names with the figures on XmlPlanilha but are
    // separate elements; nothing here links or sums them.
    @XmlElement(required = true)
    protected String juros;
    @XmlElement(required = true)
    protected String multa;
    @XmlElement(required = true)
    protected String mora;
    // Optional; stays null when the element is absent.
    protected String observacao;

    public String getParcela() {
        return parcela;
    }

    public void setParcela(String value) {
        this.parcela = value;
    }

    public String getVencimento() {
        return vencimento;
    }

    public void setVencimento(String value) {
        this.vencimento = value;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String value) {
        this.valor = value;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String value) {
        this.saldo = value;
    }

    public String getJuros() {
        return juros;
    }

    public void setJuros(String value) {
        this.juros = value;
    }

    public String getMulta() {
        return multa;
    }

    public void setMulta(String value) {
        this.multa = value;
    }

    public String getMora() {
        return mora;
    }

    public void setMora(String value) {
        this.mora = value;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String value) {
        this.observacao = value;
    }

}
