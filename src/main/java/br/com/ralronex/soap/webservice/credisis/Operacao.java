/*
 * JAXB-bound record of one operation entry, holding a required TipoOperacao kind, a float amount,
 * optional strings observacao and sistema, a required status string and two timestamps kept as
 * plain strings. Entries are written in propOrder sequence, and Operacoes holds a list of them.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Operacao", propOrder = {
    "operacao",
    "valor",
    "observacao",
    "sistema",
    "status",
    "dataHora",
    "dataCredito"
})
public class Operacao {

    // The value is written as the enum constant's name, such as BAIXA_PIX, because TipoOperacao
    // declares no custom XML values.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected TipoOperacao operacao;
    protected float valor;
    protected String observacao;
    protected String sistema;
    @XmlElement(required = true)
    protected String status;
    // Both timestamps stay plain strings, so no date parsing or format check happens on either
    // side of the mapping.
    protected String dataHora;
    protected String dataCredito;

    public TipoOperacao getOperacao() {
        return operacao;
    }

    public void setOperacao(TipoOperacao value) {
        this.operacao = value;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float value) {
        this.valor = value;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String value) {
        this.observacao = value;
    }

    public String getSistema() {
        return sistema;
    }

    public void setSistema(String value) {
        this.sistema = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String value) {
        this.dataHora = value;
    }

    public String getDataCredito() {
        return dataCredito;
    }

    public void setDataCredito(String value) {
        this.dataCredito = value;
    }
}
