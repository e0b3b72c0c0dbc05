/*
 * Fetches the PIX parameter record of one entity through the derived getByEntidade query.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroPix;

public interface ParametroPixRepository extends CrudRepository<ParametroPix, Long> {
  ParametroPix getByEntidade(Long entidade);
}
