/*
 * Reads global parameters that carry no entity or year, by module and name, either singly or in
 * batches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroGeral;

import java.util.List;

public interface ParametroGeralRepository extends CrudRepository<ParametroGeral, Long> {

  ParametroGeral findByModuloAndParametro(String modulo, String parametro);

  List<ParametroGeral> findByModuloAndParametroIn(String modulo, List<String> parametros);

  /**
   * Any listed module combines with any listed name, so a name also found in another listed module
   * is returned twice.
   */
  List<ParametroGeral> findByModuloInAndParametroIn(List<String> modulos, List<String> parametros);
}
