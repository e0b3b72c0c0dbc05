/*
 * Embeddable composite key of a parcel: the four values of the group key (entidade, exercicio,
 * divida, grupoVencimento) plus the parcel number. Lombok equality covers all five fields. The
 * builder collects the values, and any left unset are null in the built key.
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
@ToString
@EqualsAndHashCode
public class DividaGrupoVencimentoParcelaId implements Serializable {

	private Long entidade;

	private Long exercicio;

	@Column(name = "guiarecolhimento")
	private Long divida;

	@Column(name = "grupovencimento")
	private Long grupoVencimento;

	@Column(name = "parcela")
	private Long parcela;

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private Long entidade;
		private Long exercicio;
		private Long divida;
		private Long grupoVencimento;
		private Long parcela;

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

		public Builder parcela(Long parcela) {
			this.parcela = parcela;
			return this;
		}

		/**
		 * DividaGrupoVencimento.setDividaTributoParcelaId calls this with all five values, taking
		 * four from the group id and the parcel number from getParcela.
		 */
		public DividaGrupoVencimentoParcelaId build() {
			DividaGrupoVencimentoParcelaId dividaGrupoVencimentoParcelaId = new DividaGrupoVencimentoParcelaId();
			dividaGrupoVencimentoParcelaId.setEntidade(entidade);
			dividaGrupoVencimentoParcelaId.setExercicio(exercicio);
			dividaGrupoVencimentoParcelaId.setDivida(divida);
			dividaGrupoVencimentoParcelaId.setGrupoVencimento(grupoVencimento);
			dividaGrupoVencimentoParcelaId.setParcela(parcela);
			return dividaGrupoVencimentoParcelaId;
		}
	}
}
