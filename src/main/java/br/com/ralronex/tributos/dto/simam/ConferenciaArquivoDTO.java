package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ConferenciaArquivoDTO {

	private Long codigo;
	private String nome;
	private BigDecimal valorArquivo = BigDecimal.ZERO;
	private BigDecimal valorIntegrado = BigDecimal.ZERO;
	private BigDecimal valorRetencao = BigDecimal.ZERO;
	private TipoArquivoSIMAM tipo;
	private Boolean temErroImportacao = Boolean.FALSE;
	private Boolean temErroNrCreditoDivida = Boolean.FALSE;

	/**
	 * Ignores tipo, so the difference is never sign-flipped.
	 */
	public BigDecimal getDiferenca() {
		return valorArquivo.subtract(valorIntegrado).subtract(valorRetencao);
	}

	public BigDecimal getSaldoArquivo() {
		// Retention is subtracted before the sign flip, so it is negated with the file value: DEBITO with 100 and
		// retention 10 gives -90, otherwise 90.
		return resolveMultiplicadorSaldo().multiply(valorArquivo.subtract(valorRetencao));
	}

	public BigDecimal getSaldoIntegrado() {
		return resolveMultiplicadorSaldo().multiply(valorIntegrado);
	}

	public BigDecimal getSaldoRetencao() {
		return resolveMultiplicadorSaldo().multiply(valorRetencao);
	}

	// Debit files count negatively in the balances
	private BigDecimal resolveMultiplicadorSaldo() {
		// A null tipo counts as positive.
		return TipoArquivoSIMAM.DEBITO.equals(tipo) ? BigDecimal.valueOf(-1) : BigDecimal.ONE;
	}

}
