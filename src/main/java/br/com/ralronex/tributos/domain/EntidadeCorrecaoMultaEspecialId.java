/*
 * Embeddable key of EntidadeCorrecaoMultaEspecial: a many-to-one link to EntidadeCorrecao plus
 * start and end dates. One correction can hold several special fines, told apart by their ranges.
 * Lombok equals and hashCode include the link and both dates.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Embeddable
public class EntidadeCorrecaoMultaEspecialId implements Serializable {

	/**
	 * The association sits inside the key itself. Its three join columns carry the correction's
	 * key and are not updatable, and JsonIgnore keeps the link out of JSON.
	 */
	@MetaModelIgnore
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
		@JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
		@JoinColumn(name = "sequencia", referencedColumnName = "sequencia", updatable = false)
	})
	private EntidadeCorrecao entidadeCorrecao;

	@NotNull(message = "Obrigatório uma Data Inicial para a Multa Especial")
	private LocalDate dataInicial;

	@NotNull(message = "Obrigatório uma Data Final para a Multa Especial")
	private LocalDate dataFinal;

	/**
	 * Prints the linked correction's three key values, read through getId, instead of the entity's
	 * own toString.
	 */
	@Override
	public String toString() {
		String dadosEntidade = "";

		// Both checks are needed, because getId is called on the link. With no link, or a link
		// without an id, dadosEntidade stays empty. For example, key values 1, 5 and 3 print as
		// [entidade = 1, exercicio = 5, sequencia = 3], and a null part prints as null.
		if (
			!Objects.isNull(this.entidadeCorrecao) &&
			!Objects.isNull(this.entidadeCorrecao.getId())
		) {
			dadosEntidade = String.format(
				"[entidade = %d, exercicio = %d, sequencia = %d]",
				this.entidadeCorrecao.getId().getEntidade(),
				this.entidadeCorrecao.getId().getExercicio(),
				this.entidadeCorrecao.getId().getSequencia()
			);
		}
	
		return "EntidadeCorrecaoMultaEspecialId [" +
			"entidadeCorrecao=" + dadosEntidade +
			", dataInicial=" + dataInicial +
			", dataFinal=" + dataFinal +
			"]";
	}
}
