/*
 * Embeddable three-part key of entidade, exercicio and sequencia. Lombok @Data supplies
 * value-based equals and hashCode, so two keys with the same three values match. The static
 * factory fills all three parts in one call.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class EntidadeCorrecaoId implements Serializable {

	@NotNull(message = "Entidade é obrigatório na Correção")
	private Long entidade;

	@NotNull(message = "Exercício vigente é obrigatório na Correção")
	private Long exercicio;

	@NotNull(message = "Obrigatório uma sequência para a Correção")
	private Long sequencia;

	public static EntidadeCorrecaoId of(Long idEntidade, Long exercicio, Long sequencia) {
		EntidadeCorrecaoId id = new EntidadeCorrecaoId();
		id.setEntidade(idEntidade);
		id.setExercicio(exercicio);
		id.setSequencia(sequencia);
		return id;
	}

}
