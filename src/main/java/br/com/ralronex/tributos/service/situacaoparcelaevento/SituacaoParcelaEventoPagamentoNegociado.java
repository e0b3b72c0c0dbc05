/*
 * Maps any parcel to the PAGO_POR_PAGAMENTO_NEGOCIADO value without looking at its current
 * situation; the argument is unused, so null also yields a value.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoPagamentoNegociado implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		return Optional.of(TipoSituacaoParcela.PAGO_POR_PAGAMENTO_NEGOCIADO.getValue());
	}

}
