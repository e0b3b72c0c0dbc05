/*
 * Combines the standard CRUD operations for reversal records with the custom reversal queries
 * behind one injectable repository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoLancamentoCreditoRepository extends CrudRepository<EstornoLancamentoCredito, Long>, EstornoLancamentoCreditoCustomRepository {

}
