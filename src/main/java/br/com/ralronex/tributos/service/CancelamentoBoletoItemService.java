/*
 * Lists the items of one cancellation, page by page, through the inherited findByRsql, optionally
 * narrowed by a caller's RSQL search that is first checked for balanced parentheses.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItem;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItemId;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class CancelamentoBoletoItemService extends CrudService<CancelamentoBoletoItem, CancelamentoBoletoItemId> {

    public Page<CancelamentoBoletoItem> findItens(Long idCancelamento, String search, Pageable pageable) {
        String idClause = String.format("id.id.id==%d", idCancelamento);
        // Only non-blank searches are checked, because a blank one is dropped entirely; an
        // unbalanced one could close the wrapping parenthesis early and escape the id filter.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // The search is wrapped in parentheses so its or-clauses cannot widen past the id filter.
        // For example, id 7 with status==ERRO gives (id.id.id==7) and (status==ERRO).
        String rsql = StringUtils.isBlank(search)
            ? idClause
            : String.format("(%s) and (%s)", idClause, search);
        // The pageable passes straight through, so the caller's page size and sort apply.
        return findByRsql(rsql, pageable);
    }
}
