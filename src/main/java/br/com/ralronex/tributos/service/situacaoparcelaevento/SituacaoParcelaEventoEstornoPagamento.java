/*
 * Maps only a PAGO parcel back to the ABERTO value; every other type returns an empty Optional.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoEstornoPagamento implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		// Calling equals on the parcel's own type throws NullPointerException when that type is
		// null.
		if (situacaoParcela.getTipoSituacaoParcela().equals(TipoSituacaoParcela.PAGO))
			return Optional.of(TipoSituacaoParcela.ABERTO.getValue());
		return Optional.empty();
	}

}
