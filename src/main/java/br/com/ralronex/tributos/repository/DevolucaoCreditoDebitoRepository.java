/*
 * Finds the credit refund links that point at a given installment tax row.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebitoId;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface DevolucaoCreditoDebitoRepository extends CrudRepository<DevolucaoCreditoDebito, DevolucaoCreditoDebitoId> {

    /**
     * Derived from the method name, this matches on the DebitoParcelaTributo entity reference, so
     * the argument's identifier decides the rows.
     */
    Optional<List<DevolucaoCreditoDebito>> findDevolucaoCreditoDebitoByDebitoParcelaTributo(DebitoParcelaTributo debitoParcelaTributo);
}
