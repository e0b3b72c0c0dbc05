/*
 * Contract for working out a parcel's next status id under one event. An empty Optional means the
 * event causes no transition from the parcel's current status.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public interface SituacaoParcelaEvento {

    Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela);

    /**
     * True when the current status type string matches ABERTO's, ignoring case. A null parcel or
     * null status type throws NullPointerException, while a null type string just yields false.
     */
    default boolean isTipoSituacaoParcelaAberta(SituacaoParcela situacaoParcela) {
        return TipoSituacaoParcela.ABERTO.getTipo().equalsIgnoreCase(situacaoParcela.getTipoSituacaoParcela().getTipo());
    }

}
