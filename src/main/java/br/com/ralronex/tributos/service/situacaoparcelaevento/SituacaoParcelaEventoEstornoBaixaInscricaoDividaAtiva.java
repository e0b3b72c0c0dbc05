package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoEstornoBaixaInscricaoDividaAtiva implements SituacaoParcelaEvento {

    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        // Decided by getId rather than the open check; a null id throws NullPointerException
        // here.
        switch (situacaoParcela.getId().intValue()){
            case 1:
                // Ids 1 and 27 share the ABERTO result; unlisted ids give empty.
                case 27:
                return Optional.of(TipoSituacaoParcela.ABERTO.getValue());
            case 22: // RECURSO NA DIVIDA RECURSO ADMINISTRATIVO
                return Optional.of(TipoSituacaoParcela.RECURSO_ADMINISTRATIVO.getValue());
            default:
                return Optional.empty();
        }
    }

}
