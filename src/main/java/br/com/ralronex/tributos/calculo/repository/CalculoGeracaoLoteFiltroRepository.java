/*
 * Gives basic CRUD access to CalculoGeracaoLoteFiltro entities with Long ids.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLoteFiltro;

public interface CalculoGeracaoLoteFiltroRepository extends CrudRepository<CalculoGeracaoLoteFiltro, Long> {
}
