/*
 * Mutable request holder for generating a certificate, carrying the registration key, requester
 * data, purpose and document key. Jackson reads and writes it through its getters and setters.
 * Three fields carry @JsonProperty, so their JSON names differ from their Java names.
 */
package br.com.ralronex.tributos.ws.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GeraCertidaoEnvio {

    private String userKey;
    /**
     * Integer here, while cadastroGeral is Long. Callers converting to other envio classes must
     * adapt the numeric types.
     */
    private Integer tipoCadastro;
    private Long cadastroGeral;
    private String cnpjCpf;
    private String cpfRequerente;

    /**
     * Jackson ties this annotation to the tipoRequerente property, so JSON uses
     * tipoPessoaRequerente in both directions, while Java code keeps calling getTipoRequerente and
     * setTipoRequerente.
     */
    @JsonProperty("tipoPessoaRequerente")
    private String tipoRequerente;

    /**
     * The JSON key nomeRequerente maps to the Java property requerente. Renaming the field without
     * keeping the annotation would change the wire format.
     */
    @JsonProperty("nomeRequerente")
    private String requerente;

    /**
     * The JSON key finalidadeSequencia fills finalidade. A request that sends the key finalidade
     * would be left unbound or rejected, depending on Jackson's unknown-property setting.
     */
    @JsonProperty("finalidadeSequencia")
    private Integer finalidade;

    private String finalidadeOutros;
    /**
     * Integer here, whereas GeraCertidaoQuitacaoITBIResposta holds exercicio, tipoDocumento and
     * documento as Long.
     */
    private Integer exercicio;
    private Integer tipoDocumento;
    private Integer documento;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public Integer getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(Integer tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public Long getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(Long cadastroGeral) {
        this.cadastroGeral = cadastroGeral;
    }

    public String getCnpjCpf() {
        return cnpjCpf;
    }

    public void setCnpjCpf(String cnpjCpf) {
        this.cnpjCpf = cnpjCpf;
    }

    public String getCpfRequerente() {
        return cpfRequerente;
    }

    public void setCpfRequerente(String cpfRequerente) {
        this.cpfRequerente = cpfRequerente;
    }

    public String getTipoRequerente() {
        return tipoRequerente;
    }

    public void setTipoRequerente(String tipoRequerente) {
        this.tipoRequerente = tipoRequerente;
    }

    public String getRequerente() {
        return requerente;
    }

    public void setRequerente(String requerente) {
        this.requerente = requerente;
    }

    public Integer getFinalidade() {
        return finalidade;
    }

    public void setFinalidade(Integer finalidade) {
        this.finalidade = finalidade;
    }

    public String getFinalidadeOutros() {
        return finalidadeOutros;
    }

    public void setFinalidadeOutros(String finalidadeOutros) {
        this.finalidadeOutros = finalidadeOutros;
    }

    public Integer getExercicio() {
        return exercicio;
    }

    public void setExercicio(Integer exercicio) {
        this.exercicio = exercicio;
    }

    public Integer getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(Integer tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public Integer getDocumento() {
        return documento;
    }

    public void setDocumento(Integer documento) {
        this.documento = documento;
    }
}
