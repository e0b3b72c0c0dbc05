/*
 * Repository for EstornoAtualizacaoMonetariaCredito keyed by Long, extended with the queries of
 * EstornoAtualizacaoCreditoCustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EstornoAtualizacaoCreditoRepository extends
        CrudRepository<EstornoAtualizacaoMonetariaCredito, Long>, EstornoAtualizacaoCreditoCustomRepository {

    /**
     * Next estorno number within one year of tceAtualizaMoneCredEst, computed as max(nrEstorno)
     * plus one. A year with no rows yields 1, and a year whose highest number is 4 yields 5.
     */
    @Query(value = "select coalesce( max( tanc.nrEstorno ), 0 ) + 1 from tceAtualizaMoneCredEst tanc " +
            " where tanc.nranoestorno = :nranoestorno "
            , nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nranoestorno") Long nranoestorno);
}
