/*
 * Holds one tax debit installment's amounts (principal, interest, fine and correction) together
 * with a discount percentage for each, and turns those percentages into discount amounts that are
 * subtracted from the total. Callers set amounts and percentages, then call applyDesconto before
 * getValorTotal; until then the discount amounts stay zero and both totals match.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.util.CalculoValoresConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoParcelaTributoCotaUnicaDTO {

    /**
     * Divisor that turns a percentage such as 10 into the fraction applied to an amount.
     */
    private static final BigDecimal CEM = BigDecimal.valueOf(100);

    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private String descricaoGuia;
    private Long subdivida;
    private Long idDebito;
    /**
     * Amounts start at zero so the totals can be summed without a null check unless a setter
     * stores null.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorDescontoJuros = BigDecimal.ZERO;
    private BigDecimal valorDescontoMulta = BigDecimal.ZERO;
    private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;
    private LocalDate vencimento;
    private Long formaPagamento;
    private String tipoFormaPagamento;
    private String descricaoFormaPagamento;
    private String receita;
    /**
     * Percentages, not amounts: 10 means ten percent off the matching value field.
     */
    private BigDecimal desconto = BigDecimal.ZERO;
    private BigDecimal descontoJuros = BigDecimal.ZERO;
    private BigDecimal descontoMulta = BigDecimal.ZERO;
    private BigDecimal descontoCorrecao = BigDecimal.ZERO;
    private Long ordemEmissao;
    private Boolean verificaFormaPagtoDiferenciada = Boolean.FALSE;
    private Long idCadastro;
    private String nome;
    private Boolean parcelado;

    /**
     * Looks only at the percentages, so it can be true before applyDesconto has filled the
     * discount amounts.
     */
    public Boolean possuiDesconto() {
        return this.desconto.compareTo(BigDecimal.ZERO) > 0
                || this.descontoCorrecao.compareTo(BigDecimal.ZERO) > 0
                || this.descontoJuros.compareTo(BigDecimal.ZERO) > 0
                || this.descontoMulta.compareTo(BigDecimal.ZERO) > 0;
    }


    private void applyDescontoPrincipal() {
        this.valorDesconto = this.calculaDesconto(this.valor, this.desconto);
    }

    private void applyDescontoJuros() {
        this.valorDescontoJuros = this.calculaDesconto(this.valorJuros, this.descontoJuros);
    }

    private void applyDescontoMulta() {
        this.valorDescontoMulta = this.calculaDesconto(this.valorMulta, this.descontoMulta);
    }

    private void applyDescontoCorrecao() {
        this.valorDescontoCorrecao = this.calculaDesconto(this.valorCorrecao, this.descontoCorrecao);
    }

    /**
     * Recomputes all four discount amounts from the current fields, overwriting earlier results,
     * and returns this for chaining.
     */
    public DebitoParcelaTributoCotaUnicaDTO applyDesconto() {
        this.applyDescontoPrincipal();
        this.applyDescontoJuros();
        this.applyDescontoMulta();
        this.applyDescontoCorrecao();

        return this;
    }

    private BigDecimal calculaDesconto(BigDecimal valor, BigDecimal percentualDesconto) {
        if (percentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
            // Example: valor 250.00 at 10 percent gives 2500.00 / 100 = 25.00, then rounded
            // HALF_UP to the configured number of decimal places.
            return valor.multiply(percentualDesconto).divide(CEM)
                    .setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_UP);
        } else {
            // Zero or negative percentages yield no discount, so they can never raise the total.
            return BigDecimal.ZERO;
        }
    }

    /**
     * Example: valor 250 and juros 5 with 10 percent principal discount applied gives 255 - 25 =
     * 230.
     */
    public BigDecimal getValorTotal() {
        return this.valor.add(this.valorJuros).add(this.valorMulta).add(this.valorCorrecao).subtract(this.valorDesconto)
                .subtract(this.valorDescontoJuros).subtract(this.valorDescontoMulta).subtract(this.valorDescontoCorrecao);
    }

    public BigDecimal getValorTotalSemDesconto() {
        return this.valor.add(this.valorJuros).add(this.valorMulta).add(this.valorCorrecao);
    }

    /**
     * A null tipoFormaPagamento simply yields false.
     */
    public Boolean isCotaUnica() {
        return TipoFormaPagamento.COTA_UNICA.getValue().equals(this.tipoFormaPagamento);
    }
}
