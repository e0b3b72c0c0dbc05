/*
 * Entity for table tceatualizamonepagamentoreabda, holding one value under a composite key. from()
 * builds it from a consultation DTO, copying the payment identifiers into the key and
 * vlAtualizacao into valor. It leaves the key's link to the monetary-update record empty, so
 * withIdAtualizaMoneCredDaAs must set that link before the key is complete.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tceatualizamonepagamentoreabda")
public class AtualizacaoMonetariaCreditoPagamentoReabilitadoDa
		implements EloEntity<AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId>, TipoAtualizacaoMonetariaCreditoDA {
	@EmbeddedId
	private AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId id;

	@Column(name = "valor")
	private BigDecimal valor;

	public static AtualizacaoMonetariaCreditoPagamentoReabilitadoDa from(AtualizacaoMonetariaCreditoDAConsultaDTO consulta) {
		return new AtualizacaoMonetariaCreditoPagamentoReabilitadoDa(
				AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId.from(consulta),
				consulta.getVlAtualizacao()
		);
	}

	/**
	 * Mutates the existing key in place and returns this for chaining. It needs a non-null id, so
	 * calling it on an instance from the no-arg constructor throws NullPointerException.
	 */
	public AtualizacaoMonetariaCreditoPagamentoReabilitadoDa withIdAtualizaMoneCredDaAs(Long id) {
		this.id.setIdTceAtualizaMoneCredDa(id);
		return this;
	}
}
