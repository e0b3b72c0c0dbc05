/*
 * Repository for EstornoArrecadacaoCredito keyed by Long, which also exposes the custom date-range
 * queries of EstornoArrecadacaoCreditoCustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EstornoArrecadacaoCreditoRepository extends
        CrudRepository<EstornoArrecadacaoCredito, Long>, EstornoArrecadacaoCreditoCustomRepository {

    /**
     * Gives the next reversal number for a year. If the highest stored nrEstorno is 7, it returns
     * 8. With no rows, max is null, coalesce turns it into 0, and the result is 1.
     */
    @Query(value = "select coalesce( max( tatc.nrEstorno ), 0 ) + 1 as nrEstorno" +
            " from tceArrecadacaoTipoCreditoEst tatc " +
            " where tatc.nrAnoEstorno = :nrAnoEstorno "
            , nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nrAnoEstorno") Long nrAnoEstorno);
}
