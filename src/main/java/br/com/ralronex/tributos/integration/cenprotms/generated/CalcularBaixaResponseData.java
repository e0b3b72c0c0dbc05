/*
 * JAXB-bound result of the calcularBaixaResponse type. It carries totals and dates first, then a
 * list of CalculoBaixaTitulo entries and a StatusResponse, all read and written in the propOrder
 * sequence.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calcularBaixaResponse", propOrder = {"quantidade", "totalValor", "dataConsulta", "dataVigencia", "message", "titulo", "resposta"})
public class CalcularBaixaResponseData {

    // These primitive fields default to 0 and 0.0 when the element is absent, so a missing
    // quantidade and a real count of 0 both read as 0.
    protected int quantidade;
    protected double totalValor;
    // Dates stay as plain strings; nothing here parses or checks their format.
    protected String dataConsulta;
    protected String dataVigencia;
    protected String message;
    // Because the items are nillable, a null list entry is written as an element marked xsi:nil
    // instead of being dropped.
    @XmlElement(nillable = true)
    protected List<CalculoBaixaTitulo> titulo;
    protected StatusResponse resposta;

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int value) {
        this.quantidade = value;
    }

    public double getTotalValor() {
        return totalValor;
    }

    public void setTotalValor(double value) {
        this.totalValor = value;
    }

    public String getDataConsulta() {
        return dataConsulta;
    }

    public void setDataConsulta(String value) {
        this.dataConsulta = value;
    }

    public String getDataVigencia() {
        return dataVigencia;
    }

    public void setDataVigencia(String value) {
        this.dataVigencia = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    // There is no setter. The first call creates an empty ArrayList, and every call returns that
    // live list, so callers add entries to it directly and never get null.
    public List<CalculoBaixaTitulo> getTitulo() {
        if (titulo == null) {
            titulo = new ArrayList<>();
        }
        return this.titulo;
    }

    public StatusResponse getResposta() {
        return resposta;
    }

    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

}
