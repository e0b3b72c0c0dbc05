/*
 * Hand-written bean holding a collection guide's payment-form settings: due date, validity, slip
 * model, issuing limit, discount reason and web availability. Two date fields and the web flag get
 * overloaded setters that also accept java.sql.Date or a String, converting them to LocalDate or
 * Boolean. These overloads skip null input, so a field keeps its earlier value.
 */
package br.com.ralronex.tributos.dto;

import java.sql.Date;
import java.time.LocalDate;

public class GuiaRecolhimentoFormaPagamentoDTO {

    private Long entidade;
    private Long exercicio;
    private Long guiaRecolhimento;
    private Long formaPagamento;
    private LocalDate vencimento;
    private Integer validade;
    private Integer modeloBloqueto;
    private LocalDate limiteEmissao;
    private Integer motivoDesconto;
    /**
     * Starts as false rather than null, so the getter returns false until a setter stores
     * something else.
     */
    private Boolean disponivelWeb = Boolean.FALSE;

    public Long getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(Long formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public Long getEntidade() {
        return entidade;
    }

    public void setEntidade(Long entidade) {
        this.entidade = entidade;
    }

    public Long getExercicio() {
        return exercicio;
    }

    public void setExercicio(Long exercicio) {
        this.exercicio = exercicio;
    }

    public Long getGuiaRecolhimento() {
        return guiaRecolhimento;
    }

    public void setGuiaRecolhimento(Long guiaRecolhimento) {
        this.guiaRecolhimento = guiaRecolhimento;
    }

    public LocalDate getVencimento() {
        return vencimento;
    }

    public void setVencimento(LocalDate vencimento) {
        this.vencimento = vencimento;
    }

    /**
     * A null argument leaves the field unchanged instead of clearing it; a non-null date is
     * converted with toLocalDate.
     */
    public void setVencimento(Date vencimento) {
        if (vencimento != null) {
            this.vencimento = vencimento.toLocalDate();
        }
    }

    public Integer getValidade() {
        return validade;
    }

    public void setValidade(Integer validade) {
        this.validade = validade;
    }

    public Integer getModeloBloqueto() {
        return modeloBloqueto;
    }

    public void setModeloBloqueto(Integer modeloBloqueto) {
        this.modeloBloqueto = modeloBloqueto;
    }

    public LocalDate getLimiteEmissao() {
        return limiteEmissao;
    }

    public void setLimiteEmissao(LocalDate limiteEmissao) {
        this.limiteEmissao = limiteEmissao;
    }

    /**
     * Same rule as the Date overload of setVencimento: null keeps the current limit, anything else
     * is converted to LocalDate.
     */
    public void setLimiteEmissao(Date limiteEmissao) {
        if (limiteEmissao != null) {
            this.limiteEmissao = limiteEmissao.toLocalDate();
        }
    }

    public Integer getMotivoDesconto() {
        return motivoDesconto;
    }

    public void setMotivoDesconto(Integer motivoDesconto) {
        this.motivoDesconto = motivoDesconto;
    }

    public Boolean getDisponivelWeb() {
      return disponivelWeb;
    }

    public void setDisponivelWeb(Boolean disponivelWeb) {
      this.disponivelWeb = disponivelWeb;
    }

    /**
     * Only the exact string "S" gives true; any other non-null text, such as "s" or "N", gives
     * false. Null leaves the flag untouched, whereas the Boolean overload stores null as given.
     */
    public void setDisponivelWeb(String disponivelWeb) {
      if (disponivelWeb != null) {
        this.disponivelWeb = "S".equals(disponivelWeb);
      }
    }

}
