/*
 * Repository for EstornoDebitoLancamentoCredito keyed by EstornoDebitoLancamentoCreditoID; unlike
 * its neighbours it extends Spring Data's own CrudRepository, which supplies save, find and delete
 * operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCreditoID;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EstornoDebitoLancamentoCreditoRepository extends
        CrudRepository<EstornoDebitoLancamentoCredito, EstornoDebitoLancamentoCreditoID> {
}
