/*
 * Maps an open parcel to REPARCELADO's code value. For any status type other than ABERTO it
 * returns an empty Optional, which signals that no transition applies for this event.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoBaixaReparcelamento implements SituacaoParcelaEvento {

    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        if(isTipoSituacaoParcelaAberta(situacaoParcela)) {
            return Optional.of(TipoSituacaoParcela.REPARCELADO.getValue());
        }
        return Optional.empty();
    }


}
