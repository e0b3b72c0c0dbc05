/*
 * Always returns ISENTO's code value without reading the parcel, so unlike the open-checked events
 * it applies to any current status, even a null argument.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoBaixaIsencao implements SituacaoParcelaEvento {

    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        return Optional.of(TipoSituacaoParcela.ISENTO.getValue());
    }

}
