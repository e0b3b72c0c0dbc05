package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, so the getters and setters are for Java callers only. propOrder
 * fixes the element order in the XML and must list every field. Adding or renaming a field without
 * updating it makes the JAXB context fail to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "anuencia-consultar", propOrder = {
    "operacao",
    "quemPagaCustas",
    "dataSolicitado",
    "statusSolicitacao",
    "mensagemSolicitacao",
    "dataStatusCartorio",
    "statusCartorio",
    "mensagemCartorio",
    "arquivo"
})
public class AnuenciaConsultar {

    // No element is marked required, so any of these fields may be null after unmarshalling when
    // the service leaves the element out.
    protected String operacao;
    protected String quemPagaCustas;
    // Dates are carried as plain text. Nothing here checks or parses their format, so
    // dataSolicitado and dataStatusCartorio must be parsed by the caller.
    protected String dataSolicitado;
    protected String statusSolicitacao;
    protected String mensagemSolicitacao;
    protected String dataStatusCartorio;
    // Both status fields are free text. No set of allowed values is enforced.
    protected String statusCartorio;
    protected String mensagemCartorio;
    // The file content is kept as raw text with no decoding in this class.
    protected String arquivo;

    /**
     * Obtém o valor da propriedade operacao.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOperacao() {
        // Returns null when the element was absent. No default is applied.
        return operacao;
    }

    /**
     * Define o valor da propriedade operacao.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOperacao(String value) {
        this.operacao = value;
    }

    /**
     * Obtém o valor da propriedade quemPagaCustas.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getQuemPagaCustas() {
        return quemPagaCustas;
    }

    /**
     * Define o valor da propriedade quemPagaCustas.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setQuemPagaCustas(String value) {
        this.quemPagaCustas = value;
    }

    /**
     * Obtém o valor da propriedade dataSolicitado.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDataSolicitado() {
        return dataSolicitado;
    }

    /**
     * Define o valor da propriedade dataSolicitado.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDataSolicitado(String value) {
        this.dataSolicitado = value;
    }

    /**
     * Obtém o valor da propriedade statusSolicitacao.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStatusSolicitacao() {
        return statusSolicitacao;
    }

    /**
     * Define o valor da propriedade statusSolicitacao.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatusSolicitacao(String value) {
        this.statusSolicitacao = value;
    }

    /**
     * Obtém o valor da propriedade mensagemSolicitacao.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMensagemSolicitacao() {
        return mensagemSolicitacao;
    }

    /**
     * Define o valor da propriedade mensagemSolicitacao.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMensagemSolicitacao(String value) {
        this.mensagemSolicitacao = value;
    }

    /**
     * Obtém o valor da propriedade dataStatusCartorio.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDataStatusCartorio() {
        return dataStatusCartorio;
    }

    /**
     * Define o valor da propriedade dataStatusCartorio.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDataStatusCartorio(String value) {
        this.dataStatusCartorio = value;
    }

    /**
     * Obtém o valor da propriedade statusCartorio.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStatusCartorio() {
        return statusCartorio;
    }

    /**
     * Define o valor da propriedade statusCartorio.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatusCartorio(String value) {
        this.statusCartorio = value;
    }

    /**
     * Obtém o valor da propriedade mensagemCartorio.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMensagemCartorio() {
        return mensagemCartorio;
    }

    /**
     * Define o valor da propriedade mensagemCartorio.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMensagemCartorio(String value) {
        this.mensagemCartorio = value;
    }

    /**
     * Obtém o valor da propriedade arquivo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getArquivo() {
        return arquivo;
    }

    /**
     * Define o valor da propriedade arquivo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setArquivo(String value) {
        this.arquivo = value;
    }

}
