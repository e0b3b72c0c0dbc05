/*
 * Moves a parcel that passes the inherited open-situation check to PAGO; every other situation,
 * including NEGOCIACAO_JUDICIAL, yields an empty Optional.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoReabilitacaoPagamento implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		if (isTipoSituacaoParcelaAberta(situacaoParcela))
			return Optional.of(TipoSituacaoParcela.PAGO.getValue());
		return Optional.empty();
	}

}
