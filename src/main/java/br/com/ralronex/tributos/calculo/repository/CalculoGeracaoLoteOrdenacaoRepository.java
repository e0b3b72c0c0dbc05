/*
 * Gives basic CRUD access to CalculoGeracaoLoteOrdenacao entities with Long ids.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLoteOrdenacao;

public interface CalculoGeracaoLoteOrdenacaoRepository extends CrudRepository<CalculoGeracaoLoteOrdenacao, Long> {
}
