/*
 * Pairs an extrato type identifier with a running BigDecimal total.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TotalExtratoDebitoDTO {

	private TipoExtratoDebitoEnum identificador; 
	private BigDecimal total;
	
	/**
	 * Replaces total with total plus valor and returns this for chaining; total must be non-null,
	 * so 10.00 followed by add(2.50) gives 12.50.
	 */
	public TotalExtratoDebitoDTO add(BigDecimal valor) {
		total = total.add(valor);
		return this;
	}
	
}
