/*
 * Holds one debt row of a statement as it travels between JSON and Java. Jackson binds lowercase
 * JSON keys such as "iddebito" or "valor" to the camelCase fields through @JsonProperty on fields
 * and setters. When serializing, the getters supply the values under the same names. Lombok's
 * @Data adds equals, hashCode and toString over every field and keeps the hand-written accessors.
 * Nothing is computed here: each setter stores its argument as given and each getter returns the
 * field, so a key missing or null in the JSON leaves the field null.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoExtratoDTO {

    /**
     * Jackson groups a field, its getter and its setter into one property by name, so this
     * field-level name also applies to getIdDebito on output, even though the getter has no
     * annotation.
     */
    @JsonProperty("iddebito")
    private Long idDebito;
    private Integer entidade;
    private Integer exercicio;
    @JsonProperty("tipocadastro")
    private Integer tipoCadastro;
    @JsonProperty("cadastrogeral")
    private Long cadastroGeral;
    @JsonProperty("guiarecolhimento")
    private Long guiaRecolhimento;
    @JsonProperty("subdivida")
    private Integer subDivida;
    private Integer parcela;
    /**
     * The JSON key does not follow the field name, so renaming either side alone breaks the
     * binding; the setter below repeats the same key.
     */
    @JsonProperty("guiarecolhimento_descr")
    private String descricaoGuia;
    private Long pessoa;
    private String nome;
    private String sigla;
    @JsonProperty("situacaodebito_descr")
    private String descricaoSituacaoDebito;
    /**
     * Reading and writing LocalDate properties requires Jackson's Java time module on the mapper;
     * with it, the usual text form is ISO year-month-day.
     */
    @JsonProperty("datalancamento")
    private LocalDate dataLancamento;
    @JsonProperty("datavencimento")
    private LocalDate dataVencimento;
    @JsonProperty("datapagamento")
    private LocalDate dataPagamento;
    /**
     * Amounts are BigDecimal so that decimal cents stay exact: 0.10 plus 0.20 gives exactly 0.30,
     * where double arithmetic would not.
     */
    @JsonProperty("valorprincipal")
    private BigDecimal valorPrincipal;
    @JsonProperty("valormulta")
    private BigDecimal valorMulta;
    @JsonProperty("valorjuros")
    private BigDecimal valorJuros;
    @JsonProperty("valorcorrecao")
    private BigDecimal valorCorrecao;
    @JsonProperty("valorpago")
    private BigDecimal valorPago;
    /**
     * The JSON key "valor" holds the updated amount, not the principal, which arrives separately
     * as "valorprincipal".
     */
    @JsonProperty("valor")
    private BigDecimal valorAtualizado;

    public Long getIdDebito() {
        return idDebito;
    }

    public Integer getEntidade() {
        return entidade;
    }

    public Integer getExercicio() {
        return exercicio;
    }

    public Integer getTipoCadastro() {
        return tipoCadastro;
    }

    public Long getCadastroGeral() {
        return cadastroGeral;
    }

    public Long getGuiaRecolhimento() {
        return guiaRecolhimento;
    }

    public Integer getSubDivida() {
        return subDivida;
    }

    public Integer getParcela() {
        return parcela;
    }

    public String getDescricaoGuia() {
        return descricaoGuia;
    }

    public Long getPessoa() {
        return pessoa;
    }

    public String getNome() {
        return nome;
    }

    public String getSigla() {
        return sigla;
    }

    public String getDescricaoSituacaoDebito() {
        return descricaoSituacaoDebito;
    }

    public LocalDate getDataLancamento() {
        return dataLancamento;
    }

    public LocalDate getDataVencimento() {
        return dataVencimento;
    }

    public LocalDate getDataPagamento() {
        return dataPagamento;
    }

    public BigDecimal getValorPrincipal() {
        return valorPrincipal;
    }

    public BigDecimal getValorMulta() {
        return valorMulta;
    }

    public BigDecimal getValorJuros() {
        return valorJuros;
    }

    public BigDecimal getValorCorrecao() {
        return valorCorrecao;
    }

    public BigDecimal getValorPago() {
        return valorPago;
    }

    public BigDecimal getValorAtualizado() {
        return valorAtualizado;
    }

    /**
     * Each annotated setter repeats its field's JSON name; keep the two names equal so that one
     * property is bound to one JSON key.
     */
    @JsonProperty("iddebito")
    public void setIdDebito(final Long idDebito) {
        this.idDebito = idDebito;
    }

    /**
     * No annotation here, so the default name "entidade" is used, which matches the field.
     */
    public void setEntidade(final Integer entidade) {
        this.entidade = entidade;
    }

    public void setExercicio(final Integer exercicio) {
        this.exercicio = exercicio;
    }

    @JsonProperty("tipocadastro")
    public void setTipoCadastro(final Integer tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    @JsonProperty("cadastrogeral")
    public void setCadastroGeral(final Long cadastroGeral) {
        this.cadastroGeral = cadastroGeral;
    }

    @JsonProperty("guiarecolhimento")
    public void setGuiaRecolhimento(final Long guiaRecolhimento) {
        this.guiaRecolhimento = guiaRecolhimento;
    }

    @JsonProperty("subdivida")
    public void setSubDivida(final Integer subDivida) {
        this.subDivida = subDivida;
    }

    public void setParcela(final Integer parcela) {
        this.parcela = parcela;
    }

    @JsonProperty("guiarecolhimento_descr")
    public void setDescricaoGuia(final String descricaoGuia) {
        this.descricaoGuia = descricaoGuia;
    }

    public void setPessoa(final Long pessoa) {
        this.pessoa = pessoa;
    }

    public void setNome(final String nome) {
        this.nome = nome;
    }

    public void setSigla(final String sigla) {
        this.sigla = sigla;
    }

    @JsonProperty("situacaodebito_descr")
    public void setDescricaoSituacaoDebito(final String descricaoSituacaoDebito) {
        this.descricaoSituacaoDebito = descricaoSituacaoDebito;
    }

    @JsonProperty("datalancamento")
    public void setDataLancamento(final LocalDate dataLancamento) {
        this.dataLancamento = dataLancamento;
    }

    @JsonProperty("datavencimento")
    public void setDataVencimento(final LocalDate dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    @JsonProperty("datapagamento")
    public void setDataPagamento(final LocalDate dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    @JsonProperty("valorprincipal")
    public void setValorPrincipal(final BigDecimal valorPrincipal) {
        this.valorPrincipal = valorPrincipal;
    }

    @JsonProperty("valormulta")
    public void setValorMulta(final BigDecimal valorMulta) {
        this.valorMulta = valorMulta;
    }

    @JsonProperty("valorjuros")
    public void setValorJuros(final BigDecimal valorJuros) {
        this.valorJuros = valorJuros;
    }

    @JsonProperty("valorcorrecao")
    public void setValorCorrecao(final BigDecimal valorCorrecao) {
        this.valorCorrecao = valorCorrecao;
    }

    @JsonProperty("valorpago")
    public void setValorPago(final BigDecimal valorPago) {
        this.valorPago = valorPago;
    }

    @JsonProperty("valor")
    public void setValorAtualizado(final BigDecimal valorAtualizado) {
        this.valorAtualizado = valorAtualizado;
    }
}
