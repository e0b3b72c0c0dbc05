/*
 * Embeddable composite key combining a DeducaoCredito, a raw payment id and a lazily loaded
 * DebitoParcelaTributo. All three fields feed the Lombok equals and hashCode.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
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
public class DeducaoPagamentoId implements Serializable {

	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@MetaModelIgnore
	@JoinColumn(name = "idtcededucaocredito", referencedColumnName = "idtcededucaocredito")
	private DeducaoCredito deducaoCredito;

	/**
	 * Held as a bare Long rather than an association, so no payment entity is loaded with the key.
	 */
	@Column(name = "idpagamentobloqueto")
	private Long idPagamentoBoleto;

	/**
	 * Unlike the deduction above, this association is not hidden from JSON, so it is included when
	 * the key is serialized.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebitoparcelareceita")
	private DebitoParcelaTributo debitoParcelaTributo;
}
