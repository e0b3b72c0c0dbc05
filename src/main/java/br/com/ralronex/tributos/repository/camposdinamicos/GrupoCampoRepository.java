/*
 * Spring Data repository for GrupoCampo, with a single query that loads groups together with their
 * fields.
 */
package br.com.ralronex.tributos.repository.camposdinamicos;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GrupoCampoRepository extends CrudRepository<GrupoCampo, Long> {

  /**
   * join fetch loads the campos with each group. distinct removes the duplicate group rows the
   * join creates. The inner join drops groups with no active field, and the ativo condition limits
   * which campos rows are fetched.
   */
  @Query("select distinct gc from grupocampo gc join fetch gc.campos campos where gc.funcionalidade = :funcionalidade and campos.ativo = true")
  List<GrupoCampo> findByFuncionalidade(@Param("funcionalidade") FuncionalidadeCampo funcionalidade);

}
