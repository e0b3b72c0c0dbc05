/*
 * Carries two BigDecimal sums, total and totalPago, which are built only through the all-arguments
 * constructor.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TotalizadoresBaixaAutomaticaDTO {

	private BigDecimal total;
	private BigDecimal totalPago;
	
}
