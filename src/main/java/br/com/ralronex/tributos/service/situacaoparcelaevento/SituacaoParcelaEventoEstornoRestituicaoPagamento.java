/*
 * Throws EloValidationException for any argument, null included, so no new situation value is ever
 * returned and callers have to expect the exception.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.SituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoEstornoRestituicaoPagamento implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		throw new EloValidationException("Evento não implementado.");
	}

}
