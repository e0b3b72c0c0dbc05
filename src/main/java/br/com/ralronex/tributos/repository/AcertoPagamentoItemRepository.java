/*
 * Spring Data repository for AcertoPagamentoItem rows, which are keyed by the composite
 * AcertoPagamentoItemId.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.AcertoPagamentoItemId;
import br.com.ralronex.tributos.domain.PagamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface AcertoPagamentoItemRepository
        extends CrudRepository<AcertoPagamentoItem, AcertoPagamentoItemId> {

    /**
     * Derived query on pagamentoOrigem's id that returns a single entity, so it gives null when
     * nothing matches and fails when more than one item matches.
     */
    AcertoPagamentoItem findByPagamentoOrigemId(PagamentoId id);

}
