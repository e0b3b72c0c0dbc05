/*
 * Always returns PARCELAMENTO_CANCELADO_DESFEITO's code value. The parcel is never dereferenced,
 * so no open check applies and even a null argument gets a result.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoDesfazEstornoParcelamento implements SituacaoParcelaEvento{
    @Override
    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
         return Optional.of(TipoSituacaoParcela.PARCELAMENTO_CANCELADO_DESFEITO.getValue());
    }
}
