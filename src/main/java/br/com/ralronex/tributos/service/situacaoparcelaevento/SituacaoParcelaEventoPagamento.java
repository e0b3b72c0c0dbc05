/*
 * Moves a parcel to PAGO when it passes the inherited open-situation check or its type is
 * NEGOCIACAO_JUDICIAL; any other situation returns an empty Optional.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoPagamento implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		// The open check runs first, so the negotiation check is only reached for parcels that are
		// not open.
		if (isTipoSituacaoParcelaAberta(situacaoParcela) || isNegociacaoJudicial(situacaoParcela))
			return Optional.of(TipoSituacaoParcela.PAGO.getValue());
		return Optional.empty();
	}

	/**
	 * Comparing from the constant makes a null situation type count as not negotiated instead of
	 * throwing.
	 */
	private boolean isNegociacaoJudicial(SituacaoParcela situacaoParcela) {
		return TipoSituacaoParcela.NEGOCIACAO_JUDICIAL.equals(situacaoParcela.getTipoSituacaoParcela());
	}

}
