/*
 * A JAXB-bound bean for the divida-enviar XML type: one debt in a protest submission, marshalled
 * by field access in the propOrder sequence. Amounts and dates travel as plain strings, so their
 * format is whatever the caller sets; nothing here parses or checks them. Attached documents form
 * a repeated documento element, backed by a list that is created lazily and filled through its
 * getter.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A debt (título) sent to protest through CENPROT-MS: number, nosso número, kind, value and balance, dates, endorsement and acceptance flags, and the documents (e.g. the CDA in Base64).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "divida-enviar", propOrder = {"numero", "nossoNumero", "especie", "valor", "saldo", "emissao", "vencimento", "tipoEndosso", "aceite", "finsFalimentares", "declaracaoPortador", "documento"})
public class DividaEnviar {

    // The seven fields from numero through vencimento are marked required in the mapping.
    // tipoEndosso, aceite, finsFalimentares, declaracaoPortador and the documents are optional.
    @XmlElement(required = true)
    protected String numero;
    @XmlElement(required = true)
    protected String nossoNumero;
    @XmlElement(required = true)
    protected String especie;
    // valor and saldo are Strings, not numbers. The caller must format the amount, including its
    // separator and digits, before setting it.
    @XmlElement(required = true)
    protected String valor;
    @XmlElement(required = true)
    protected String saldo;
    @XmlElement(required = true)
    protected String emissao;
    @XmlElement(required = true)
    protected String vencimento;
    protected String tipoEndosso;
    protected String aceite;
    protected String finsFalimentares;
    protected String declaracaoPortador;
    // This stays null until getDocumento is first called. There is no setter, so documents can
    // only be added through the list that getter returns.
    protected List<DocumentoEnviar> documento;

    public String getNumero() {
        return numero;
    }

    public void setNumero(String value) {
        this.numero = value;
    }

    public String getNossoNumero() {
        return nossoNumero;
    }

    public void setNossoNumero(String value) {
        this.nossoNumero = value;
    }

    public String getEspecie() {
        return especie;
    }

    public void setEspecie(String value) {
        this.especie = value;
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

    public String getEmissao() {
        return emissao;
    }

    public void setEmissao(String value) {
        this.emissao = value;
    }

    public String getVencimento() {
        return vencimento;
    }

    public void setVencimento(String value) {
        this.vencimento = value;
    }

    public String getTipoEndosso() {
        return tipoEndosso;
    }

    public void setTipoEndosso(String value) {
        this.tipoEndosso = value;
    }

    public String getAceite() {
        return aceite;
    }

    public void setAceite(String value) {
        this.aceite = value;
    }

    public String getFinsFalimentares() {
        return finsFalimentares;
    }

    public void setFinsFalimentares(String value) {
        this.finsFalimentares = value;
    }

    public String getDeclaracaoPortador() {
        return declaracaoPortador;
    }

    public void setDeclaracaoPortador(String value) {
        this.declaracaoPortador = value;
    }

    /**
     * The live list: add to it to send more documento elements.
     */
    public List<DocumentoEnviar> getDocumento() {
        // Creating the list on first access means a caller never receives null. An object with no
        // documents marshals no documento element at all.
        if (documento == null) {
            documento = new ArrayList<>();
        }
        return this.documento;
    }
}
