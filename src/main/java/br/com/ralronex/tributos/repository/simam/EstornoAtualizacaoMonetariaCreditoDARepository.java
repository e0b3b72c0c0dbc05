/*
 * Repository for EstornoAtualizacaoMonetariaCreditoDA keyed by Long, also exposing the queries
 * from EstornoAtualizacaoMonetariaCreditoDACustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoDA;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EstornoAtualizacaoMonetariaCreditoDARepository
        extends CrudRepository<EstornoAtualizacaoMonetariaCreditoDA, Long>, EstornoAtualizacaoMonetariaCreditoDACustomRepository {

    /**
     * Computes the next nrEstorno for one year in tceAtualizaMoneCredDAEst as max plus one, with
     * coalesce making a year with no rows start at 1.
     */
    @Query(value = "select coalesce( max( tamc.nrEstorno ), 0 ) + 1 as nrEstorno" +
            " from tceAtualizaMoneCredDAEst tamc " +
            " where tamc.nrAnoEstorno = :nrAnoEstorno "
            , nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nrAnoEstorno") Long nrAnoEstorno);
}
