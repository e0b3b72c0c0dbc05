/*
 * Reads parameters scoped to an entity only, by module and parameter name, either singly or
 * several at once.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroEntidade;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParametroEntidadeRepository extends CrudRepository<ParametroEntidade, Long> {

  /**
   * Derived single-row query. It returns null when the entity has no such parameter and throws if
   * more than one row matches.
   */
  ParametroEntidade findByEntidadeAndModuloAndParametro(Long entidade, String modulo, String parametro);

  /**
   * Returns the rows whose name is in the list, so the result can be shorter than the list when
   * some names have no row.
   */
  @Query(value = "SELECT param\n"
      + "FROM parametroentidade param\n"
      + "WHERE param.entidade = :entidade\n"
      + "  AND param.modulo = :modulo\n"
      + "  AND param.parametro IN (:parametro)\n")
  List<ParametroEntidade> findAllByEntidadeAndModuloAndParametro(@Param("entidade") Long entidade,
                                                               @Param("modulo") String modulo,
                                                               @Param("parametro") List<String> parametros);
}
