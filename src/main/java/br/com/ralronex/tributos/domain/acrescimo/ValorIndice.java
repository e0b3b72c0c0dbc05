/*
 * Persists one value of a correction index for one date, keyed by a composite id that pairs the
 * index with the date. The index and date accessors read and write through that id and create it
 * on first write, so callers and the builder can treat them as plain fields.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Entity
@Table(name = "VALORINDICE")
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class ValorIndice implements EloEntity<ValorIndiceId>, Serializable {

	@EmbeddedId
	private ValorIndiceId id;

	@NotNull
	private BigDecimal valor;

	private BigDecimal valorPercentualVariacao;

	/**
	 * Hidden from JSON because the index already lives inside id; returns null while id is unset,
	 * and unwraps a Hibernate proxy so callers get the real IndiceCorrecao instance.
	 */
	@JsonIgnore
	public IndiceCorrecao getIndiceCorrecao() {
		return Optional.ofNullable(this.id)
				.map(ValorIndiceId::getIndiceCorrecao)
				.map(indiceCorrecao -> (IndiceCorrecao) Hibernate.unproxy(indiceCorrecao))
				.orElse(null);
	}

	public void setIndiceCorrecao(IndiceCorrecao indiceCorrecao) {
		// Creating the id on first write lets the index and the date be set in either order
		// without a null check by the caller.
		if (Objects.isNull(this.id)) {
			this.id = new ValorIndiceId();
		}
		this.id.setIndiceCorrecao(indiceCorrecao);
	}

	@JsonIgnore
	public LocalDate getData() {
		return Optional.ofNullable(this.id)
				.map(ValorIndiceId::getData)
				.orElse(null);
	}

	public void setData(LocalDate data) {
		if (Objects.isNull(this.id)) {
			this.id = new ValorIndiceId();
		}
		this.id.setData(data);
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private IndiceCorrecao indiceCorrecao;
		private LocalDate data;
		private BigDecimal valor;
		private BigDecimal valorPercentualVariacao;

		private Builder() {
		}

		public Builder indiceCorrecao(IndiceCorrecao indiceCorrecao) {
			this.indiceCorrecao = indiceCorrecao;
			return this;
		}

		public Builder data(LocalDate data) {
			this.data = data;
			return this;
		}

		public Builder valor(BigDecimal valor) {
			this.valor = valor;
			return this;
		}

		public Builder valorPercentualVariacao(BigDecimal valorPercentualVariacao) {
			this.valorPercentualVariacao = valorPercentualVariacao;
			return this;
		}

		/**
		 * Always builds a fresh id, even when both index and date are null, so the built entity
		 * never has a null id.
		 */
		public ValorIndice build() {
			ValorIndiceId valorIndiceId = new ValorIndiceId();
			valorIndiceId.setIndiceCorrecao(this.indiceCorrecao);
			valorIndiceId.setData(this.data);

			ValorIndice valorIndice = new ValorIndice();
			valorIndice.setId(valorIndiceId);
			valorIndice.setValor(this.valor);
			valorIndice.setValorPercentualVariacao(this.valorPercentualVariacao);

			return valorIndice;
		}
	}
}
