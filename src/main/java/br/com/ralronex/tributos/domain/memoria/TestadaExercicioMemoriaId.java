/*
 * Composite embedded key with four parts: idMemoriaCadastro, exercicio, a LogradouroTestada
 * reference and sequencia; Serializable as JPA requires for such keys.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.tributos.domain.LogradouroTestada;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class TestadaExercicioMemoriaId implements Serializable {
	private Long idMemoriaCadastro;

	private Long exercicio;

	/**
	 * Lazy and read-only in this mapping, because insertable and updatable are false; equality
	 * still includes this reference.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(
			name = "idlogradourotestada",
			referencedColumnName = "idlogradourotestada",
			insertable = false,
			updatable = false)
	@JsonIgnore
	private LogradouroTestada logradouroTestada;

	private Long sequencia;
}
