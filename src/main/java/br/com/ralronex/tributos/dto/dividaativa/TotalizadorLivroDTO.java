/*
 * Carries totals for a book: four money amounts that default to zero, plus record and sheet
 * counts.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TotalizadorLivroDTO {

	private BigDecimal valorOriginal = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	private Long totalRegistros;
	private Long numeroFolhas;

	/**
	 * Recomputed on each call, never stored; a null amount makes add throw.
	 */
	public BigDecimal getValorTotal() {
		return valorOriginal
				.add(valorJuros)
				.add(valorMulta)
				.add(valorCorrecao);
	}
}
