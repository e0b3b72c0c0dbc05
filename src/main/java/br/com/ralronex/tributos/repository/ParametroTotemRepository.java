/*
 * Fetches the totem parameters of one entity. The derived findByEntidade query returns null when
 * the entity has none.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroTotem;

public interface ParametroTotemRepository extends CrudRepository<ParametroTotem, Long> {

  ParametroTotem findByEntidade(Long entidade);
}
