/*
 * Holds one result row for mass editing of registrations, filled from a column array by fixed
 * position rather than by field order. Lombok adds accessors, equals, hashCode, toString and the
 * empty constructor used when no row is given.
 */
package br.com.ralronex.tributos.dto;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CadastroGeralEdicaoEmMassaDTO {
	
	private Long idCadastro;
	
	private Long tipoCadastro;
	
	private Long cadastroGeral;
	
	private Long pessoa;
	
	private String nome;
	
	private String tipoLogradouro;
	
	private String logradouro;
	
	private String numero;
	
	private String inscricaoCadastral;
	
	/** Builds the DTO from a native query row (Object[] of column values). */
	public CadastroGeralEdicaoEmMassaDTO(Object obj) {
		// The cast fails if the argument is not an Object[], and the array needs at least nine
		// entries.
		final Object[] columnsData = (Object[])obj;
		
		// A null in a Long column (0, 1, 2 or 4) becomes an empty string, which Long.valueOf
		// rejects with NumberFormatException.
		this.tipoCadastro = Long.valueOf(Objects.toString(columnsData[0], ""));
		this.cadastroGeral = Long.valueOf(Objects.toString(columnsData[1], ""));
		this.pessoa = Long.valueOf(Objects.toString(columnsData[2], ""));
		// A null text column becomes an empty string, so these fields are never null after this
		// constructor.
		this.nome = String.valueOf(Objects.toString(columnsData[3], ""));
		this.idCadastro = Long.valueOf(Objects.toString(columnsData[4], ""));
		this.tipoLogradouro = String.valueOf(Objects.toString(columnsData[5], ""));
		this.logradouro = String.valueOf(Objects.toString(columnsData[6], ""));
		this.numero = String.valueOf(Objects.toString(columnsData[7], ""));
		this.inscricaoCadastral = String.valueOf(Objects.toString(columnsData[8], ""));
	}
	
}
