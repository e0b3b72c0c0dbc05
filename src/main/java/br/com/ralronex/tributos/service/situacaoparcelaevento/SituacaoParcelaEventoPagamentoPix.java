/*
 * Rejects a null parcel with EloValidationException, moves a parcel whose type matches ABERTO to
 * PAGO_POR_PIX, and for any other parcel returns the parcel's own id.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Objects;
import java.util.Optional;

public class SituacaoParcelaEventoPagamentoPix implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		if (Objects.isNull(situacaoParcela)) {
			throw new EloValidationException("Situação da parcela não foi informada.");
		}
		// Compares the getTipo values rather than the constants themselves; a null situation type
		// throws NullPointerException here.
		if (situacaoParcela.getTipoSituacaoParcela().getTipo().equals(TipoSituacaoParcela.ABERTO.getTipo())) {
			return Optional.of(TipoSituacaoParcela.PAGO_POR_PIX.getValue());
		}
		// A non-open parcel never yields empty: its current id comes back, so the result is always
		// present.
		return Optional.of(situacaoParcela.getId());
	}

}
