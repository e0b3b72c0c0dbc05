/*
 * Repository for AcertoPagamento records, with one JPQL lookup that reaches a record through its
 * items.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.AcertoPagamento;
import br.com.ralronex.tributos.domain.Pagamento;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AcertoPagamentoRepository
        extends CrudRepository<AcertoPagamento, Long> {

    /**
     * Joins each AcertoPagamento to its acertoPagamentoItemList and keeps the one whose item has
     * pagamentoNovo equal to the given payment; returns empty when no item references it.
     */
    @Query(" SELECT ap FROM AcertoPagamento ap "
            + " JOIN ap.acertoPagamentoItemList api "
            + " WHERE api.pagamentoNovo = :pagamentoNovo ")
    Optional<AcertoPagamento> findAcertoPagamentoByPagamentoNovo(@Param("pagamentoNovo") final Pagamento pagamentoNovo);
}
