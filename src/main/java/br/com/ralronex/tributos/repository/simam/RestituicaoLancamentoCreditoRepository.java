/*
 * Data access for RestituicaoLancamentoCredito entities by Long id, using only the inherited CRUD
 * operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.RestituicaoLancamentoCredito;

import org.springframework.stereotype.Repository;

@Repository
public interface RestituicaoLancamentoCreditoRepository extends CrudRepository<RestituicaoLancamentoCredito, Long> {
}
