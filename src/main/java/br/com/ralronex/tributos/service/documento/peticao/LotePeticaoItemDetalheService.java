/*
 * CRUD service for lot item details that refuses to delete a detail once its owning lot is no
 * longer in SIMULACAO_GERADA.
 */
package br.com.ralronex.tributos.service.documento.peticao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItemDetalhe;
import br.com.ralronex.tributos.domain.documento.peticao.SituacaoLotePeticao;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class LotePeticaoItemDetalheService extends CrudService<LotePeticaoItemDetalhe, Long> {

    @Override
    protected void beforeDelete(LotePeticaoItemDetalhe entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);
        // The state is reached through the detail's item and then that item's lot, so both links
        // must be populated when delete runs.
        if (!SituacaoLotePeticao.SIMULACAO_GERADA.equals(entity.getItem().getLote().getSituacao())) {
            throw new EloValidationException(String.format("Não é permitido remover cda do lote com situação diferente de %s", SituacaoLotePeticao.SIMULACAO_GERADA.getDescricao()));
        }
    }
}
