/*
 * Pairs one Protesto's id, number and exercicio with one Documento's number, exercicio and
 * tipoCadastro as a flat mutable bean. The static factory fills it from the two domain objects,
 * and Lombok generates accessors, equality over all six fields, toString and the empty
 * constructor.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.protesto.Protesto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class DivergenciaDevedorRemessaDTO {

	private Long idProtesto;
	private Long numeroProtesto;
	private Long exercicioProtesto;
	private Long documento;
	private Long exercicioDocumento;
	private Long tipoCadastro;
	
	public static DivergenciaDevedorRemessaDTO of(Protesto protesto, Documento documento) {
		var dto = new DivergenciaDevedorRemessaDTO();
		
		dto.idProtesto = protesto.getId();
		dto.numeroProtesto = protesto.getProtesto();
		dto.exercicioProtesto = protesto.getExercicio();
		dto.documento = documento.getDocumento();
		dto.exercicioDocumento = documento.getExercicio();
		// Only the getValue() result is stored, so a null tipoCadastro on the Documento throws
		// NullPointerException here.
		dto.tipoCadastro = documento.getTipoCadastro().getValue();
		
		return dto;
	}
	
}
