/*
 * Yields ANISTIADO's code value when the parcel's status type is open, using the interface's
 * case-insensitive ABERTO check, and an empty Optional for any other type.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoBaixaAnistia implements SituacaoParcelaEvento {

    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        if(isTipoSituacaoParcelaAberta(situacaoParcela)) {
            return Optional.of(TipoSituacaoParcela.ANISTIADO.getValue());
        }
        return Optional.empty();
    }

}
