/*
 * Holds extract filter values and turns them into an SQL fragment of equality conditions on
 * columns under the TDP alias, for appending to an existing WHERE clause.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class ExtratoParams {
	
	private TipoCadastro tipoCadastro;
	private Long cadastroGeral;
	private Integer exercicio;
	private Long guiaRecolhimento;
	
	private String addAND(String clausula) {
		return " AND " + clausula;
	}
	
	/**
	 * The result always starts with " AND ", so the caller must already have a condition before
	 * it; tipoCadastro is dereferenced and must be set. Example: a type with value 1,
	 * cadastroGeral 42 and null exercicio and guia give " AND TDP.TIPOCADASTRO = 1 AND
	 * TDP.CADASTROGERAL = 42".
	 */
	public String generateWhere() {
		StringBuilder where = new StringBuilder();
		
		where.append(addAND(String.format("TDP.TIPOCADASTRO = %d", tipoCadastro.getValue())));
		where.append(addAND(String.format("TDP.CADASTROGERAL = %d", cadastroGeral)));
		
		if(Objects.nonNull(exercicio)) {
			where.append(addAND(String.format("TDP.EXERCICIO = %d", exercicio)));
		}
		
		if(Objects.nonNull(guiaRecolhimento)) {
			where.append(addAND(String.format("TDP.GUIARECOLHIMENTO = %d", guiaRecolhimento)));
		}
		
		return where.toString();
	}
}
