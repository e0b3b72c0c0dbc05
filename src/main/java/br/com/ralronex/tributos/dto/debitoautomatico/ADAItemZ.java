/*
 * Maps a closing record holding code Z, a record count and a total value, ending at position 24.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ADAItemZ implements FieldItem {
	
	@FieldConfig(min = 1, max = 1)
	private String codigoRegistro = "Z";
	
	/**
	 * Only these two numeric fields request left padding with 0.
	 */
	@FieldConfig(min = 2, max = 7, leftPad = true, replace ="0")
	private Long totalRegistros;

	@FieldConfig(min = 8, max = 24, leftPad = true, replace ="0")
	private BigDecimal valorTotal;
	
}
