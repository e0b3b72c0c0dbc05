/*
 * Reads Campo data by starting from GrupoCampo and following its campos collection, so each result
 * is tied to a group's funcionalidade. Two JPQL queries build CampoDetalheDTO directly through
 * constructor expressions, which saves loading full entities. Two lookups are derived from method
 * names: one filters on the calculation-storage flag, the other fetches a single field by
 * identificador.
 */
package br.com.ralronex.tributos.repository.camposdinamicos;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CampoRepository extends CrudRepository<Campo, Long> {

  /**
   * Only fields that appear in the campos of a group with this funcionalidade are returned,
   * because the field is reached through the inner join.
   */
  @Query("select c from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc " +
      " inner join gc.campos c " +
      " where gc.funcionalidade = :funcionalidade ")
  List<Campo> findAllByGrupoFuncionalidade(@Param("funcionalidade") FuncionalidadeCampo funcionalidade);

  /**
   * Its constructor expression passes five arguments, without c.id. Its argument order must match
   * a CampoDetalheDTO constructor, or the query fails when it is parsed.
   */
  @Query("select new br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO(c.identificador, c.descricao, gc.funcionalidade, c.tipo, c.armazenaResultadoCalculo ) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc " +
      " inner join gc.campos c " +
      " where gc.funcionalidade in :funcionalidades ")
  List<CampoDetalheDTO> getCampoDetalhesPorFuncionalidade(@Param("funcionalidades") List<FuncionalidadeCampo> funcionalidades);

  /**
   * Same as the query above, but passes c.id as the fifth argument, so it uses a different
   * CampoDetalheDTO constructor.
   */
  @Query("select new br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO(c.identificador, c.descricao, gc.funcionalidade, c.tipo, c.id, c.armazenaResultadoCalculo ) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc " +
      " inner join gc.campos c " +
      " where gc.funcionalidade in :funcionalidades ")
  List<CampoDetalheDTO> getCamposByFuncionalidade(@Param("funcionalidades") List<FuncionalidadeCampo> funcionalidades);

  /**
   * The method name builds the filter: armazenaResultadoCalculo must be true, and the field's
   * grupoCampo funcionalidade must be one of the given values.
   */
  List<Campo> findAllByArmazenaResultadoCalculoTrueAndGrupoCampoFuncionalidadeIn(List<FuncionalidadeCampo> funcionalidades);

  /**
   * Returns Optional.empty() when no field has this identificador.
   */
  Optional<Campo> findByIdentificador(String identificador);

}
