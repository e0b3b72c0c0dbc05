/*
 * Carries one set of summarized amounts whose getters report each component with its sign flipped
 * whenever negativo is not FALSE, so the same object can stand for a credit or a reversal.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoResumoValoresDTO {
    private static final BigDecimal netagiveSign = BigDecimal.valueOf(-1L);

    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    private Boolean negativo = Boolean.FALSE;

    // Inverts the sign unless negativo is explicitly FALSE
    private BigDecimal getValorFinal(BigDecimal valor) {
        return Boolean.FALSE.equals(this.negativo) ? valor : valor.multiply(netagiveSign);
    }

    public BigDecimal getValorPrincipal() {
        return this.getValorFinal(valorPrincipal);
    }

    public BigDecimal getValorJuros() {
        return this.getValorFinal(valorJuros);
    }

    public BigDecimal getValorMulta() {
        return this.getValorFinal(valorMulta);
    }

    public BigDecimal getValorCorrecao() {
        return this.getValorFinal(valorCorrecao);
    }

    public BigDecimal getValorDesconto() {
        return this.getValorFinal(valorDesconto);
    }

    public BigDecimal getValorTotal() {
        // Recomputes from the signed getters instead of reading the valorTotal field, so desconto
        // is subtracted after its own sign flip: principal 100, desconto 10 and negativo TRUE give
        // -100 - (-10) = -90.
        return getValorPrincipal().add(getValorJuros()).add(getValorMulta()).add(getValorCorrecao()).subtract(getValorDesconto());
    }

}
