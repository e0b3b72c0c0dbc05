/*
 * Gives basic CRUD access to CalculoGeracaoLoteAgrupamento entities with Long ids.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLoteAgrupamento;

public interface CalculoGeracaoLoteAgrupamentoRepository extends CrudRepository<CalculoGeracaoLoteAgrupamento, Long> {
}
