/*
 * CRUD service for petition lot items. It forbids deletion outside the simulation state and
 * returns the items of one lot, optionally narrowed by an RSQL filter.
 */
package br.com.ralronex.tributos.service.documento.peticao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.domain.documento.peticao.SituacaoLotePeticao;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class LotePeticaoItemService extends CrudService<LotePeticaoItem, Long> {

    @Override
    protected void beforeDelete(LotePeticaoItem entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);
        if (!SituacaoLotePeticao.SIMULACAO_GERADA.equals(entity.getLote().getSituacao())) {
            throw new EloValidationException(String.format("Não é permitido remover petição do lote com situação diferente de %s", SituacaoLotePeticao.SIMULACAO_GERADA.getDescricao()));
        }
    }

    /**
     * Returns only page 0, with totalPeticoes as its size, so the caller sets how many items come
     * back. PageRequest.of rejects a size below one.
     */
    public Page<LotePeticaoItem> getItensPeticaoLote(Long idLote, String search, Sort sort, Integer totalPeticoes) {
        String idClause = String.format("lote.id==%d", idLote);
        // An unbalanced filter is rejected before combining, because a stray parenthesis could
        // break out of its group and detach it from the lot restriction.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // Both parts are wrapped in parentheses so an OR inside the search stays bound. For
        // example, idLote 7 with search a==1,b==2 gives (lote.id==7) and (a==1,b==2).
        String searchWithIdClause = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);
        return this.findByRsql(searchWithIdClause, PageRequest.of(0, totalPeticoes, sort));
    }
}
