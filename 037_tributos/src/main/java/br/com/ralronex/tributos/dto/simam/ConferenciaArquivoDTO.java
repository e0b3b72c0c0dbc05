/*
 * Holds one file's reconciliation amounts and derives an unsigned difference plus three signed
 * balances from them. All three balance getters multiply by resolveMultiplicadorSaldo, so the tipo
 * field alone decides whether a file counts negatively in balances.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConferenciaArquivoDTO {

    private Long codigo;
    private String nome;
    private BigDecimal valorArquivo = BigDecimal.ZERO;
    private BigDecimal valorIntegrado = BigDecimal.ZERO;
    private BigDecimal valorRetencao = BigDecimal.ZERO;
    private TipoArquivoSIMAM tipo;
    private Boolean temErroImportacao = Boolean.FALSE;

    /**
     * The difference ignores tipo: a file of 100 with 90 integrated and 5 retained gives 5,
     * whether credit or debit.
     */
    public BigDecimal getDiferenca() {
        return valorArquivo.subtract(valorIntegrado).subtract(valorRetencao);
    }

    public BigDecimal getSaldoArquivo() {
        // Retention takes the same sign, so a debit of 50 with 5 retained gives -45.
        return resolveMultiplicadorSaldo().multiply(valorArquivo.subtract(valorRetencao));
    }

    public BigDecimal getSaldoIntegrado() {
        return resolveMultiplicadorSaldo().multiply(valorIntegrado);
    }

    public BigDecimal getSaldoRetencao() {
        return resolveMultiplicadorSaldo().multiply(valorRetencao);
    }

    // Débitos entram no saldo com sinal negativo
    private BigDecimal resolveMultiplicadorSaldo() {
        // Calling equals on the constant means a null tipo yields one instead of throwing, so
        // untyped files count as positive.
        return TipoArquivoSIMAM.DEBITO.equals(tipo) ? BigDecimal.valueOf(-1L) : BigDecimal.ONE;
    }
}
