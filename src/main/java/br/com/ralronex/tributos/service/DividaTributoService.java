/*
 * Pages and lists the tax entries (DividaTributo) linked to one debt. findByDividaIdAndRsql pins
 * the query to the debt id, appends an optional RSQL filter, and hands the result to the inherited
 * findByRsql. findTributosByDividaIdAndRsql reuses that page and keeps only each entry's Tributo.
 * findAllByDivida reads the entries whose receitaSemMovimento is false and orders them by ordem.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.DividaTributoPK;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.repository.DividaTributoRepository;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class DividaTributoService extends CrudService<DividaTributo, DividaTributoPK> {

    private final DividaTributoRepository dividaTributoRepository;

    public DividaTributoService(DividaTributoRepository dividaTributoRepository) {
        this.dividaTributoRepository = dividaTributoRepository;
    }

    public Page<Tributo> findTributosByDividaIdAndRsql(
            Long id, String search, Pageable pageable) {

        return findByDividaIdAndRsql(id, search, pageable)
                .map(DividaTributo::getTributo);
    }

    public Page<DividaTributo> findByDividaIdAndRsql(Long id, String search, Pageable pageable) {
        // A blank search skips this check. An unbalanced filter would change the grouping of the
        // "and (...)" clause built below, so it is rejected first.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // With id 7 and search "ordem==1" the query is "divida.id == 7 and (ordem==1)". A blank
        // search leaves just "divida.id == 7 ".
        String finalRsql = String.format("divida.id == %d %s", id, StringUtils.isBlank(search)
                ? ""
                : "and (" + search  + ")");
        return findByRsql(finalRsql, pageable);
    }

    public List<DividaTributo> findAllByDivida(Long idDivida) {
        List<DividaTributo> result = dividaTributoRepository.findAllByDividaIdAndReceitaSemMovimentoFalse(idDivida);

        // Sorts the repository's list in place. Entries with a null ordem go after all numbered
        // ones.
        result.sort(Comparator.comparing(DividaTributo::getOrdem, Comparator.nullsLast(Comparator.naturalOrder())));

        return result;
    }
}
