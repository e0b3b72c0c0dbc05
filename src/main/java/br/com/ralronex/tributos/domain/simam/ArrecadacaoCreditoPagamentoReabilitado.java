/*
 * Persisted row of table tcearrtipocreditopagreab holding a value under the six-column key
 * ArrecadacaoCreditoPagamentoReabilitadoId. Instances are built from a consulta DTO with from,
 * then completed with withIdTceArrTipoCreditoAs, because the DTO-built key leaves the credit type
 * id empty.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;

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

@Entity
@Table(name = "tcearrtipocreditopagreab")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@AllArgsConstructor
@NoArgsConstructor
public class ArrecadacaoCreditoPagamentoReabilitado implements EloEntity<ArrecadacaoCreditoPagamentoReabilitadoId>, TipoArrecadacaoCredito {
	
	@EmbeddedId
	private ArrecadacaoCreditoPagamentoReabilitadoId id;

	@Column(name = "valor")
	private BigDecimal valor;

	public static ArrecadacaoCreditoPagamentoReabilitado from(ArrecadacaoCreditoConsultaDTO consulta) {
		return new ArrecadacaoCreditoPagamentoReabilitado(ArrecadacaoCreditoPagamentoReabilitadoId.from(consulta), consulta.getVlArrecadacao());
	}

	/**
	 * Mutates the existing key in place and returns this for chaining; id must already be set, as
	 * after from, or this throws a NullPointerException.
	 */
	public ArrecadacaoCreditoPagamentoReabilitado withIdTceArrTipoCreditoAs(Long idTceArrTipoCredito) {
		id.setIdTceArrTipoCredito(idTceArrTipoCredito);
		return this;
	}
	
}
