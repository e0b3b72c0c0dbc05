/*
 * Maps every parcel to the PAGO value with no check of its current situation, unlike the
 * conditional payment event; null is also accepted.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoPagamentoAcerto implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		return Optional.of(TipoSituacaoParcela.PAGO.getValue());
	}

}
