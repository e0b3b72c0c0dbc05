/*
 * Holds summed values for monetary-update items and gives the update as a fraction of the original
 * installment or debt value, rounded to four decimals with HALF_EVEN.
 */
package br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TotalizadorAtualizacaoMonetariaDTO {
	private Long totalRegistros;
	private BigDecimal valorOriginalDebito = BigDecimal.ZERO;
	private BigDecimal valorCorrigidoDebito = BigDecimal.ZERO;
	private BigDecimal valorOriginalParcela = BigDecimal.ZERO;
	private BigDecimal valorCorrigidoParcela = BigDecimal.ZERO;
	private BigDecimal valorAtualizacao = BigDecimal.ZERO;
	/**
	 * When set, this value is returned as is instead of being computed from the totals.
	 */
	private BigDecimal percentualParcela;

	public BigDecimal getPercentualParcela() {
		if (this.percentualParcela != null) {
			return this.percentualParcela;
		}
		// totalRegistros must be set before either percentage is read, because a null count fails
		// here; a count of zero returns zero.
		if (this.totalRegistros.compareTo(0L) == 0) {
			return BigDecimal.ZERO;
		}
		// A zero original value yields 1; otherwise, for example, an update of 15 over an original
		// of 100 gives 0.1500.
		return this.valorOriginalParcela.compareTo(BigDecimal.ZERO) == 0
			? BigDecimal.ONE
			: this.valorAtualizacao.divide(valorOriginalParcela, 4, RoundingMode.HALF_EVEN);
	}

	public BigDecimal getPercentualDebito() {
		if (this.totalRegistros.compareTo(0L) == 0) {
			return BigDecimal.ZERO;
		}
		return this.valorOriginalDebito.compareTo(BigDecimal.ZERO) == 0
			? BigDecimal.ONE
			: this.valorAtualizacao.divide(valorOriginalDebito, 4, RoundingMode.HALF_EVEN);
	}
}
