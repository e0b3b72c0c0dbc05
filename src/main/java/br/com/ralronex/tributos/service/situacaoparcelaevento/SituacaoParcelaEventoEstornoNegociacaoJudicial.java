/*
 * Maps a parcel whose situation type is NEGOCIACAO_JUDICIAL back to the ABERTO value; any other
 * type yields an empty Optional.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoEstornoNegociacaoJudicial implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		// Comparing from the constant means a null situation type yields empty instead of
		// throwing.
		if (TipoSituacaoParcela.NEGOCIACAO_JUDICIAL.equals(situacaoParcela.getTipoSituacaoParcela()))
			return Optional.of(TipoSituacaoParcela.ABERTO.getValue());
		return Optional.empty();
	}

}
