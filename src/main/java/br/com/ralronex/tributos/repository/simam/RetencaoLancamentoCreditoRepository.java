/*
 * Data access for RetencaoLancamentoCredito entities by Long id, using only the inherited CRUD
 * operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.RetencaoLancamentoCredito;

import org.springframework.stereotype.Repository;

@Repository
public interface RetencaoLancamentoCreditoRepository extends CrudRepository<RetencaoLancamentoCredito, Long> {
}
