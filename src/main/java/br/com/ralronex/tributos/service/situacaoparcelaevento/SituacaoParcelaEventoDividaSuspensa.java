/*
 * Always returns DIVIDA_SUSPENSA's code value, ignoring the parcel entirely, so the result never
 * depends on the current status and a null argument still works.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoDividaSuspensa implements SituacaoParcelaEvento{
    @Override
    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        return Optional.of(TipoSituacaoParcela.DIVIDA_SUSPENSA.getValue());
    }
}
