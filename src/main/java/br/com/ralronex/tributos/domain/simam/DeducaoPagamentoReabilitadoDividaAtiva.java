/*
 * Debt-collection counterpart of the reabilitado payment deduction entity, holding a value under
 * an embedded composite key. The from factory builds key and value from a consultation DTO, after
 * which withIdTceDeducaoCreditoDaAs can set the parent deduction id on that key.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaConsultaDTO;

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
 * toString, equals and hashCode use only the key, so the value never affects equality.
 */
@Getter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "tcededucaopagamentoreabda")
public class DeducaoPagamentoReabilitadoDividaAtiva implements EloEntity<DeducaoPagamentoReabilitadoDividaAtivaId>, TipoDeducaoDividaAtiva {

	/**
	 * The key comes from the id class's own factory, and the value is copied as is.
	 */
	public static DeducaoPagamentoReabilitadoDividaAtiva from(DeducaoCreditoDividaAtivaConsultaDTO consulta) {
		return new DeducaoPagamentoReabilitadoDividaAtiva(
			DeducaoPagamentoReabilitadoDividaAtivaId.from(consulta),
			consulta.getValor()
		);
	}

	@EmbeddedId
	private DeducaoPagamentoReabilitadoDividaAtivaId id;

	@Column(name = "valor")
	private BigDecimal valor;

	/**
	 * Changes the current key in place rather than replacing it, and returns this. A null id, as
	 * left by the no-argument constructor, makes this throw NullPointerException.
	 */
	public DeducaoPagamentoReabilitadoDividaAtiva withIdTceDeducaoCreditoDaAs(Long id) {
		this.id.setIdTceDeducaoCreditoDA(id);

		return this;
	}

	@Override
	public DeducaoPagamentoReabilitadoDividaAtivaId getId() {
		return id;
	}

	@Override
	public void setId(DeducaoPagamentoReabilitadoDividaAtivaId id) {
		this.id = id;
	}
}
