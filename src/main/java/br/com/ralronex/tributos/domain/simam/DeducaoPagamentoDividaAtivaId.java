/*
 * Embeddable composite key linking a DeducaoCreditoDividaAtiva to a PagamentoDebito. Both
 * associations are lazy, hidden from JSON, and covered by the Lombok equality and hashing.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.PagamentoDebito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@Setter
@NoArgsConstructor
@Embeddable
public class DeducaoPagamentoDividaAtivaId implements Serializable {

	/**
	 * Mandatory part of the key, because the join column is declared non-nullable.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@MetaModelIgnore
	@JoinColumn(name = "idTceDeducaoCreditoDA", referencedColumnName = "idTceDeducaoCreditoDA", nullable = false)
	private DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva;

	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@MetaModelIgnore
	@JoinColumns({
		// PagamentoDebito is referenced through two columns, the payment id and the instalment
		// revenue debit id. Both must match its key, unlike the single-column deduction join
		// above.
		@JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
		@JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
	})
	private PagamentoDebito pagamentoDebito;
}
