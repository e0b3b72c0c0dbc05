/*
 * Maps one agency record: code, agency identifiers, address with number, postal code split into a
 * five-character base and three-character suffix, city, state, status flag and filler to position
 * 150.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ADAItemX implements FieldItem {
	
	/**
	 * Defaults to X, so a newly built instance already carries its record code.
	 */
	@FieldConfig(min = 1, max = 1)
	private String codigoRegistro = "X";

	@FieldConfig(min = 2, max = 5)
	private String codigoAgencia;

	@FieldConfig(min = 6, max = 35)
	private String nomeAgencia;

	@FieldConfig(min = 36, max = 65)
	private String enderecoEgencia;

	@FieldConfig(min = 66, max = 70)
	private String numero;

	@FieldConfig(min = 71, max = 75)
	private String codigoCep;

	@FieldConfig(min = 76, max = 78)
	private String sufixoCep;

	@FieldConfig(min = 79, max = 98)
	private String nomeCidade;

	@FieldConfig(min = 99, max = 100)
	private String siglaEstado;
	
	@FieldConfig(min = 101, max = 101)
	private String situacaoAgencia;

	@FieldConfig(min = 102, max = 150)
	private String reservado;	
	
}
