/*
 * Composite key for AtualizacaoMonetariaItem that pairs an adjustment id with the
 * DebitoParcelaTributo it applies to; the equality generated by @Data covers both parts.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoMonetariaItemId implements Serializable {

	/**
	 * Held as a bare number rather than a mapped reference, so no entity link is checked here.
	 */
	@NotNull
	@Caption("ID do reajuste")
	private Long idreajuste;

	@NotNull
	@Caption("ID do débito parcela receita")
	@ManyToOne
	@JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
	private DebitoParcelaTributo debitoParcelaTributo;

	/**
	 * Sets both parts of the key in one call.
	 */
	public static AtualizacaoMonetariaItemId of(Long idReajuste, DebitoParcelaTributo debitoParcelaTributo) {
		AtualizacaoMonetariaItemId id = new AtualizacaoMonetariaItemId();
		id.setIdreajuste(idReajuste);
		id.setDebitoParcelaTributo(debitoParcelaTributo);

		return id;
	}
}
