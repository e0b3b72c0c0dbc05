/*
 * Maps any parcel to the TRANSFERIDO_CADASTRO value without checking its current situation; the
 * argument is unused, so a null parcel still gets a result.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoTransferenciaCadastro implements SituacaoParcelaEvento {

	public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
		return Optional.of(TipoSituacaoParcela.TRANSFERIDO_CADASTRO.getValue());
	}

}
