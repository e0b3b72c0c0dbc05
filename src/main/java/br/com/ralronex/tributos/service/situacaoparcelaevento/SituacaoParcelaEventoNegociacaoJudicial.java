/*
 * Moves a parcel that passes the open-situation check to NEGOCIACAO_JUDICIAL; any other parcel
 * gets an empty Optional.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoNegociacaoJudicial implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		// isTipoSituacaoParcelaAberta is not declared in this class, so it comes from the
		// SituacaoParcelaEvento interface.
		if(isTipoSituacaoParcelaAberta(situacaoParcela))
			return Optional.of(TipoSituacaoParcela.NEGOCIACAO_JUDICIAL.getValue());
		return Optional.empty();
	}

}
