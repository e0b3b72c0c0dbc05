/*
 * Embeddable key of a Comunicado, built from entity, fiscal year and a generated identifier.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Embeddable
@Data
public class ComunicadoId implements Serializable {

	@NotNull
	@Caption("Entidade")
	private Long entidade;

	@NotNull
	@Caption("Exercício")
	private Long exercicio;

	/**
	 * The sequence name embeds #{entidade} and #{exercicio} placeholders that match the two fields
	 * above.
	 */
	@EloSequence(sequenceName = "S05IDComunicado_#{entidade}_#{exercicio}")
	private Long idComunicado;

	
	public static ComunicadoId of(Long entidade, Long exercicio, Long idComunicado) {
		ComunicadoId id = new ComunicadoId();
		id.setEntidade(entidade);
		id.setExercicio(exercicio);
		id.setIdComunicado(idComunicado);
		
		return id;
	}
	
	/**
	 * Null fields print as "null", so of(1L, 7L, null) yields "1/7/null".
	 */
	@Override
	public String toString(){
		return String.format("%s/%s/%s", entidade, exercicio, idComunicado);
	}

}
