/*
 * Holds one tribute's amounts within an installment: principal, juros, multa, correcao and
 * desconto. Every amount setter rounds to QUANTIDADE_CASAS_DECIMAIS places with HALF_EVEN, so
 * stored amounts share one scale. getValorTotal combines them as valor plus juros, multa and
 * correcao, minus desconto, and SimulacaoEstornoParcelamentoDTO sums that figure for its tributos
 * total. The remaining fields are plain identifiers copied through hand-written accessors.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.util.CalculoValoresConstants;

import java.math.BigDecimal;

public class TributoParcelamentoDTO {

    private String tributo;
    /**
     * Unset amounts default to BigDecimal.ZERO at scale 0, not the setter scale, so getValorTotal
     * never meets a null field unless one is assigned directly.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private Integer exercicio;
    private Integer divida;
    private Integer subDivida;
    private String tributoDescricao;

    public void setValor(BigDecimal valor) {
        // With HALF_EVEN, a value exactly halfway between two steps rounds to the even digit; at a
        // scale of 2, 10.125 becomes 10.12 and 10.135 becomes 10.14. A null argument throws
        // NullPointerException.
        this.valor = valor.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorMulta(BigDecimal valorMulta) {
        this.valorMulta = valorMulta.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorCorrecao(BigDecimal valorCorrecao) {
        this.valorCorrecao = valorCorrecao.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), BigDecimal.ROUND_HALF_EVEN);
    }

    public String getTributo() {
        return tributo;
    }

    public void setTributo(String tributo) {
        this.tributo = tributo;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public BigDecimal getValorJuros() {
        return valorJuros;
    }

    public BigDecimal getValorMulta() {
        return valorMulta;
    }

    public BigDecimal getValorCorrecao() {
        return valorCorrecao;
    }

    public BigDecimal getValorDesconto() {
        return valorDesconto;
    }

    /**
     * Works on the already-rounded amounts. For example, valor 100.00, juros 2.50, multa 1.00,
     * correcao 0.75 and desconto 4.25 give 100.00. The result scale is the largest operand scale,
     * so unset zeros do not lower it.
     */
    public BigDecimal getValorTotal() {
        return valor.add(valorJuros)
                .add(valorMulta)
                .add(valorCorrecao)
                .subtract(valorDesconto);
    }

    public Integer getExercicio() {
        return exercicio;
    }

    public void setExercicio(Integer exercicio) {
        this.exercicio = exercicio;
    }

    public Integer getDivida() {
        return divida;
    }

    public void setDivida(Integer divida) {
        this.divida = divida;
    }

    public Integer getSubDivida() {
        return subDivida;
    }

    public void setSubDivida(Integer subDivida) {
        this.subDivida = subDivida;
    }

    public String getTributoDescricao() {
        return tributoDescricao;
    }

    public void setTributoDescricao(String tributoDescricao) {
        this.tributoDescricao = tributoDescricao;
    }
}
