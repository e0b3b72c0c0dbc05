/*
 * Maps every parcel to the ABERTO value whatever its current situation; the argument is never
 * read, so even null yields a value.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoInscricao implements SituacaoParcelaEvento {

    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        return Optional.of(TipoSituacaoParcela.ABERTO.getValue());
    }

}
