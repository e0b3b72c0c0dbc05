/*
 * Reads parameters scoped to one entity and fiscal year and named by module and parameter. The
 * entity and year are reached through param.exercicio, so matching goes through the exercicio
 * association. The single-row lookups return null when nothing matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParametroEntidadeExercicioRepository extends CrudRepository<ParametroEntidadeExercicio, Long> {

  /**
   * Expects at most one row for the four-part key. Spring Data throws if the query returns more
   * than one row.
   */
  @Query("select param from ParametroEntidadeExercicio param "
         + "where param.exercicio.entidade.id = :entidade and "
         + "param.exercicio.exercicio = :exercicio and "
         + "param.modulo = :modulo and "
         + "param.parametro = :parametro")
  ParametroEntidadeExercicio findByKey(@Param("entidade") Long entidade,
      @Param(value = "exercicio") Long exercicio,
      @Param(value = "modulo") String modulo,
      @Param(value = "parametro") String parametro);

  /**
   * Same key as findByKey, but a row whose valor is an empty string is skipped. A null valor also
   * fails the <> test, so it is skipped too. A blank setting therefore comes back as null, like a
   * missing one.
   */
  @Query(
      "SELECT param "
          + "FROM ParametroEntidadeExercicio param "
          + "WHERE param.exercicio.entidade.id = :entidade "
          + "AND param.exercicio.exercicio = :exercicio "
          + "AND param.modulo = :modulo "
          + "AND param.parametro = :parametro "
          + "AND param.valor <> ''")
  ParametroEntidadeExercicio findByKeyAndValorNotEmpty(
          @Param(value = "entidade") Long entidade,
          @Param(value = "exercicio") Long exercicio,
          @Param(value = "modulo") String modulo,
          @Param(value = "parametro") String parametro
  );

  /**
   * Its arguments come in the order modulo, exercicio, entidade, which differs from findByKey. The
   * types are the same, so swapped arguments still compile. Names with no row are simply absent
   * from the result.
   */
  @Query("SELECT param "
          + "FROM ParametroEntidadeExercicio param "
          + "WHERE param.exercicio.entidade.id = :entidade "
          + "and param.exercicio.exercicio = :exercicio "
          + "and param.modulo = :modulo "
          + "and param.parametro IN (:parametro)")
  List<ParametroEntidadeExercicio> findByModuloAndExercicioAndEntidadeAndParametroIn(
          @Param(value = "modulo") String modulo,
          @Param(value = "exercicio") Long exercicio,
          @Param(value = "entidade") Long entidade,
          @Param(value = "parametro") List<String> parametro);

}
