/*
 * Maps every parcel to the SUBJUDICE value whatever its current situation; the argument is never
 * read, so null also yields a value.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoSubjudice implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		return Optional.of(TipoSituacaoParcela.SUBJUDICE.getValue());
	}

}
