/*
 * Maps a totals record: code, debited-record count, total debited amount and filler up to position
 * 150.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ADAItemT implements FieldItem {
	
	@FieldConfig(min = 1, max = 1)
	private String codigoRegistro;
	
	@FieldConfig(min = 2, max = 7)
	private Long totalRegistrosDebitados;

	/**
	 * Positions 8 to 24 give the amount seventeen characters.
	 */
	@FieldConfig(min = 8, max = 24)
	private BigDecimal valorTotalDebitado;

	@FieldConfig(min = 25, max = 150)
	private String reservado;	
	
}
