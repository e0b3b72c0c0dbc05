/*
 * Describes one installment (parcela) of a parcelamento with its due date, amount components,
 * situation and origin. The amount setters round to two decimal places, and getValorTotal combines
 * the amounts into the payable total. getVencido and isDataVencimentoEntre test the due date,
 * which must be set before either is called. Lombok adds the remaining accessors, equals/hashCode
 * and toString.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@NoArgsConstructor
@Setter
@EqualsAndHashCode
@ToString
public class ParcelamentoDebitoParcelasDTO {

    /**
     * Scale applied by every amount setter.
     */
    public static final Integer QUANTIDADE_CASAS_DECIMAIS = 2;

    private Long entidade;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long tiposituacaoparcela;
    private Long parcela;
    private LocalDate dataVencimento;
    /**
     * Amounts start at zero, so getValorTotal works even when only some were set.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private String situacao;
    private Boolean aberto;
    private Integer exercicio;
    private Integer divida;
    private Integer subDivida;

    /**
     * Overrides Lombok's setter to round half-even to two places, e.g. 10.125 becomes 10.12 and
     * 10.135 becomes 10.14; a null argument throws NullPointerException.
     */
    public void setValor(BigDecimal valor) {
        this.valor = valor.setScale(QUANTIDADE_CASAS_DECIMAIS, BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros.setScale(QUANTIDADE_CASAS_DECIMAIS, BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorMulta(BigDecimal valorMulta) {
        this.valorMulta = valorMulta.setScale(QUANTIDADE_CASAS_DECIMAIS, BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorCorrecao(BigDecimal valorCorrecao) {
        this.valorCorrecao = valorCorrecao.setScale(QUANTIDADE_CASAS_DECIMAIS, BigDecimal.ROUND_HALF_EVEN);
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto.setScale(QUANTIDADE_CASAS_DECIMAIS, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Principal plus interest, fine and correction, minus discount, e.g. 100.00 + 2.50 + 2.00 +
     * 1.00 − 5.00 = 100.50.
     */
    public BigDecimal getValorTotal() {
        return valor.add(valorJuros).add(valorMulta).add(valorCorrecao).subtract(valorDesconto);
    }

    public Boolean getVencido() {
        // Strictly after: the parcela counts as overdue only from the day after dataVencimento,
        // using the system default clock.
        return LocalDate.now().isAfter(this.dataVencimento);
    }

    /**
     * Whether the due date lies between the two dates, both inclusive.
     */
    public Boolean isDataVencimentoEntre(LocalDate dataInicial, LocalDate dataFinal) {
        // If dataInicial is after dataFinal, no date satisfies both tests and the result is false.
        return !this.dataVencimento.isBefore(dataInicial) && !this.dataVencimento.isAfter(dataFinal);
    }
}
