/*
 * Embeddable composite key of entidade, numeroEdital and exercicio, with Lombok generating
 * accessors and field-based equality for the JPA entities that embed it.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria.id;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class MelhoriaEditalId implements Serializable {

	private Long entidade;

	private Long numeroEdital;

	private Long exercicio;

	/**
	 * The parameters list exercicio before numeroEdital, which differs from the field order.
	 */
	public static MelhoriaEditalId from(Long entidade, Long exercicio, Long numeroEdital) {
		MelhoriaEditalId id = new MelhoriaEditalId();
		id.setEntidade(entidade);
		id.setExercicio(exercicio);
		id.setNumeroEdital(numeroEdital);
		return id;
	}

}
