/*
 * Maps every parcel to the SEM_MOVIMENTACAO value whatever its current situation; the argument is
 * never read, so null also yields a value.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoIssSemMovimento implements SituacaoParcelaEvento {

    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        return Optional.of(TipoSituacaoParcela.SEM_MOVIMENTACAO.getValue());
    }

}
