/*
 * Embeddable composite key of a due-date group: the three values that identify the parent Divida
 * plus the group number. Lombok equality covers all four fields. The builder sets each field
 * independently, and any it is not given stays null.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter 
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class DividaGrupoVencimentoId implements Serializable {

	private Long entidade;

	private Long exercicio;

	@Column(name = "guiarecolhimento")
	private Long divida;

	@Column(name = "grupovencimento")
	private Long grupoVencimento;

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private Long entidade;
		private Long exercicio;
		private Long divida;
		private Long grupoVencimento;

		private Builder() {}

		public Builder entidade(Long entidade) {
			this.entidade = entidade;
			return this;
		}

		public Builder exercicio(Long exercicio) {
			this.exercicio = exercicio;
			return this;
		}

		public Builder divida(Long divida) {
			this.divida = divida;
			return this;
		}

		public Builder grupoVencimento(Long grupoVencimento) {
			this.grupoVencimento = grupoVencimento;
			return this;
		}

		/**
		 * Each call creates a new key object from the values set so far.
		 */
		public DividaGrupoVencimentoId build() {
			DividaGrupoVencimentoId dividaGrupoVencimentoId = new DividaGrupoVencimentoId();
			dividaGrupoVencimentoId.setEntidade(entidade);
			dividaGrupoVencimentoId.setExercicio(exercicio);
			dividaGrupoVencimentoId.setDivida(divida);
			dividaGrupoVencimentoId.setGrupoVencimento(grupoVencimento);
			return dividaGrupoVencimentoId;
		}
	}
}
