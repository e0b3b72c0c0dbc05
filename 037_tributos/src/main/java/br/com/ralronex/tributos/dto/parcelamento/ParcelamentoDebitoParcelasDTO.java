/*
 * Holds one installment's amounts and due date, and derives its total and due-date status from
 * them. The custom setters replace Lombok's for the five amounts, so each amount is rounded before
 * getValorTotal combines them. The date checks need dataVencimento to be set first.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ParcelamentoDebitoParcelasDTO {

    /**
     * Scale used by every amount setter.
     */
    public final static Integer QUANTIDADE_CASAS_DECIMAIS = 2;

    private Long entidade;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long parcela;
    private LocalDate dataVencimento;
    private String situacao;
    private Long tiposituacaoparcela;
    private Boolean aberto;

    /**
     * Starting at zero lets getValorTotal work even when some amounts were never set.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    /**
     * HALF_EVEN sends ties to the even digit: 1.005 becomes 1.00, 1.015 becomes 1.02. A null
     * argument throws NullPointerException.
     */
    public void setValor(BigDecimal valor) {
        this.valor = valor.setScale(QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_EVEN);
    }

    public void setValorJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros.setScale(QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_EVEN);
    }

    public void setValorMulta(BigDecimal valorMulta) {
        this.valorMulta = valorMulta.setScale(QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_EVEN);
    }

    public void setValorCorrecao(BigDecimal valorCorrecao) {
        this.valorCorrecao = valorCorrecao.setScale(QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_EVEN);
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto.setScale(QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_EVEN);
    }

    /**
     * For example, 100.00 + 2.00 + 1.50 + 0.50 - 10.00 gives 94.00.
     */
    public BigDecimal getValorTotal() {
        return valor
                .add(valorJuros)
                .add(valorMulta)
                .add(valorCorrecao)
                .subtract(valorDesconto);
    }

    /**
     * An installment due today is not yet overdue.
     */
    public Boolean getVencido() {
        return LocalDate.now().isAfter(dataVencimento);
    }

    /**
     * Both bounds are inclusive.
     */
    public Boolean isDataVencimentoEntre(LocalDate dataInicial, LocalDate dataFinal) {
        return (dataVencimento.isAfter(dataInicial) || dataVencimento.isEqual(dataInicial))
                && (dataVencimento.isBefore(dataFinal) || dataVencimento.isEqual(dataFinal));
    }

}
