/*
 * Maps one fixed-position record into a record code, four yyyyMMdd dates and a reserved filler up
 * to position 150; Lombok @Data generates the accessors.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ADAItemL implements FieldItem {
	
	@FieldConfig(min = 1, max = 1)
	private String codigoRegistro;

	/**
	 * Positions 2 to 9 span eight characters, matching the eight-character yyyyMMdd pattern.
	 */
	@FieldConfig(min = 2, max = 9, dateFormate = "yyyyMMdd")
	private LocalDate dataFaturamentoContas;

	@FieldConfig(min = 10, max = 17, dateFormate = "yyyyMMdd")
	private LocalDate dataVencimentoFatura;

	@FieldConfig(min = 18, max = 25, dateFormate = "yyyyMMdd")
	private LocalDate dataRemessaArquivo;

	@FieldConfig(min = 26, max = 33, dateFormate = "yyyyMMdd")
	private LocalDate dataRemessaContas;

	@FieldConfig(min = 34, max = 150)
	private String reservado;	
	
}
