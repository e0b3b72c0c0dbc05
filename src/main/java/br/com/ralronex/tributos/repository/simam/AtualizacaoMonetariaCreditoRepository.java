/*
 * Joins CRUD for AtualizacaoMonetariaCredito with its custom fragment and adds a JPQL lookup of
 * the next yearly update number.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AtualizacaoMonetariaCreditoRepository extends
    CrudRepository<AtualizacaoMonetariaCredito, Long>, AtualizacaoMonetariaCreditoCustomRepository {

  /**
   * JPQL form of the same yearly numbering: the highest nrAtualizacao plus one, or 1 when the year
   * has no rows.
   */
  @Query("select coalesce( max( tamc.nrAtualizacao ), 0 ) + 1 from AtualizacaoMonetariaCredito tamc"
      + " where tamc.nrAnoAtualizacao = :nrAnoAtualizacao")
  Long getNrAtualizacao(@Param("nrAnoAtualizacao") Long nrAnoAtualizacao);
}
