/*
 * Entity holding a value against an embedded composite key. The from factory builds the key and
 * value from a consultation DTO, and withIdTceDeducaoCreditoAs can then fill in the parent
 * deduction id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Identity rests on the key alone, so instances with equal keys but different values compare
 * equal.
 */
@Getter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "tcededucaopagamentoreab")
public class DeducaoPagamentoReabilitado implements EloEntity<DeducaoPagamentoReabilitadoId>, TipoDeducaoCredito {

	/**
	 * Delegates key construction to the id class and copies the DTO value unchanged.
	 */
	public static DeducaoPagamentoReabilitado from(DeducaoCreditoConsultaDTO consulta) {
		return new DeducaoPagamentoReabilitado(
			DeducaoPagamentoReabilitadoId.from(consulta),
			consulta.getValor()
		);
	}

	@EmbeddedId
	private DeducaoPagamentoReabilitadoId id;

	@Column(name = "valor")
	private BigDecimal valor;

	/**
	 * Mutates the existing key in place and returns this for chaining, as in
	 * from(dto).withIdTceDeducaoCreditoAs(7L). The id must already be set or this throws
	 * NullPointerException.
	 */
	public DeducaoPagamentoReabilitado withIdTceDeducaoCreditoAs(Long id) {
		this.id.setIdTceDeducaoCredito(id);

		return this;
	}

	@Override
	public DeducaoPagamentoReabilitadoId getId() {
		return id;
	}

	@Override
	public void setId(DeducaoPagamentoReabilitadoId id) {
		this.id = id;
	}
}
