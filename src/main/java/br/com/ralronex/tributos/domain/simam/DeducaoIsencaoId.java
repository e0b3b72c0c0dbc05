/*
 * Embeddable composite key that pairs a lazily loaded DeducaoCredito with a plain debit id. Both
 * fields feed the Lombok equals and hashCode, and Serializable is required of a JPA composite key.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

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
public class DeducaoIsencaoId implements Serializable {

	/**
	 * Excluded from JSON, so serializing the key does not trigger the lazy load of the deduction.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@MetaModelIgnore
	@JoinColumn(name = "idtcededucaocredito", referencedColumnName = "idtcededucaocredito")
	private DeducaoCredito deducaoCredito;

	@Column(name = "iddebitoreceita")
	private Long idDebitoReceita;
}
