/*
 * Joins inherited CRUD for AtualizacaoMonetariaCreditoDA with the JDBC methods of its custom
 * fragment, and adds two native queries on the same tables.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoDA;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoDARepository extends
    CrudRepository<AtualizacaoMonetariaCreditoDA, Long>,
    AtualizacaoMonetariaCreditoDACustomRepository {

  /**
   * Returns the next number within a year. If the highest nrAtualizacao is 7, the result is 8;
   * with no rows for the year, coalesce turns the null max into 0, giving 1.
   */
  @Query(value = "select coalesce( max( tamc.nrAtualizacao ), 0 ) + 1 as nrAtualizacao from tceAtualizaMoneCredDA tamc "
      + " where tamc.nrAnoAtualizacao = :nrAnoAtualizacao ", nativeQuery = true)
  Long findNextNrAtualizacaoByExercicio(@Param("nrAnoAtualizacao") Long nrAnoAtualizacao);

  /**
   * Deletes every row of the work table that preencherTabelaTemporaria appends to.
   */
  @Modifying
  @Query(value = "delete from tribatualizacaoparcelamento", nativeQuery = true)
  void limparTabelaTemporaria();
}
