/*
 * Embeddable key that links one installment reversal to a source debit and a target debit through
 * three lazy many-to-one joins. Equality covers all three references.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Debito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EstornoParcelamentoDebitoPk implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Hidden from JSON because the reversal's own debitos list points back here, so serializing it
	 * would otherwise loop.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idestornoparcelamento")
	@MetaModelIgnore
	private EstornoParcelamento estornoParcelamento;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebitoorigem")
	private Debito debitoOrigem;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebitodestino")
	private Debito debitoDestino;
	
}
