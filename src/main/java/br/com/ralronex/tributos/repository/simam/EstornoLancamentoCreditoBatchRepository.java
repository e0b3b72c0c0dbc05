/*
 * Repository for credit-posting reversal records; it adds a native query that hands out the next
 * reversal number within a given year.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EstornoLancamentoCreditoBatchRepository extends CrudRepository<EstornoLancamentoCredito, Long> {

    /**
     * Takes the highest reversal number stored for the year and adds one, with coalesce making the
     * first reversal of a year 1; for example, max 41 gives 42.
     */
    @Query(value = "select coalesce( max( tlce.nrEstorno ), 0 ) + 1 from tceLancCreditoEst tlce " +
            " where tlce.nranoestorno = :nranoestorno ", nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nranoestorno") Long exercicio);
}
