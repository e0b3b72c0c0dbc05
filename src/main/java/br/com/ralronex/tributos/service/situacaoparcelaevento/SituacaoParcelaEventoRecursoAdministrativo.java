/*
 * Maps every parcel to the RECURSO_ADMINISTRATIVO value regardless of its current situation; the
 * argument is never read, so null also gets a value.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoRecursoAdministrativo implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		return Optional.of(TipoSituacaoParcela.RECURSO_ADMINISTRATIVO.getValue());
	}

}
