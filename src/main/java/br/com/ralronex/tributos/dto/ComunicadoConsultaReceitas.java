/*
 * Lombok-generated accessors carry one revenue line of a debt installment, with its ids and four
 * amounts that start at zero instead of null.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ComunicadoConsultaReceitas {

	private Long idDebitoParcelaReceita;

	private Long parcela;

	private Long idDebito;

	private BigDecimal valor = BigDecimal.ZERO;

	private BigDecimal valorJuros = BigDecimal.ZERO;

	private BigDecimal valorMulta = BigDecimal.ZERO;

	private BigDecimal valorCorrecao = BigDecimal.ZERO;
}
