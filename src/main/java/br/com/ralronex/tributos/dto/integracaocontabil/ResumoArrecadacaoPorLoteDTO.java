/*
 * Totals the amounts collected for one batch.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ResumoArrecadacaoPorLoteDTO {

	private BigDecimal valorArquivo;
	private BigDecimal valorPagamento;
	private BigDecimal valorCredito;
	private BigDecimal valorEstornado;
	private BigDecimal valorReabilitado;

	/**
	 * The total is payment plus credit minus reversed plus rehabilitated, so 100+20−5+3 gives 118.
	 * All four fields must be set first.
	 */
	public BigDecimal getValorConsolidado() {
		return valorPagamento.add(valorCredito).subtract(valorEstornado).add(valorReabilitado);
	}

}
