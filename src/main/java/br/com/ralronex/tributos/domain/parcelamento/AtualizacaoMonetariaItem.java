/*
 * Stores, for each adjustment and DebitoParcelaTributo, the resulting amounts in
 * TRIBDEBITOPARCELARECREAJUSTE, keyed by AtualizacaoMonetariaItemId.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.domain.Persistable;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBDEBITOPARCELARECREAJUSTE")
public class AtualizacaoMonetariaItem implements EloEntity<AtualizacaoMonetariaItemId>,
		Serializable, Persistable<AtualizacaoMonetariaItemId> {

	@EmbeddedId
	private AtualizacaoMonetariaItemId id;

	/**
	 * Every amount starts at zero, so a field the caller never sets is written as zero rather than
	 * null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

	private BigDecimal valorJuros = BigDecimal.ZERO;

	private BigDecimal valorMulta = BigDecimal.ZERO;

	private BigDecimal valorCorrecao = BigDecimal.ZERO;

	private BigDecimal valorDesconto = BigDecimal.ZERO;

	private BigDecimal valorOriginal = BigDecimal.ZERO;

	private BigDecimal valorAtualizacao = BigDecimal.ZERO;

	// always persisted as a new row, never merged
	@Override
	public boolean isNew() {
		// Spring Data's save persists rather than merges new entities, so saving an item whose key
		// already exists tries an insert and never updates the stored amounts.
		return true;
	}
}
