/*
 * Embeddable composite key that links a reversal to the PagamentoDebito it affects. Both links are
 * lazy many-to-one relations, and Lombok builds equality from both.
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
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EstornoArrecadacaoCreditoPagamentoId implements Serializable {

	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idtcearrtipocreditoest", referencedColumnName = "idtcearrtipocreditoest")
	private EstornoArrecadacaoCredito estornoArrecadacaoCredito;
	
	/**
	 * PagamentoDebito is matched on two columns at once, idpagamentobloqueto and
	 * iddebitoparcelareceita, so both must be present to resolve the payment.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumns({
		@JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
		@JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
	})
	private PagamentoDebito pagamentoDebito;
	
}
