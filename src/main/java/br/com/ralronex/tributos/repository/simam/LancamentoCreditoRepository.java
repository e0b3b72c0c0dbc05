/*
 * Spring Data repository for credit launch entities keyed by Long; it adds the custom JDBC queries
 * and lookups by credit number and year to the base CRUD contract.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LancamentoCreditoRepository extends CrudRepository<LancamentoCredito, Long>,
        LancamentoCreditoCustomRepository {

    /**
     * Next credit number for a year is the highest NRCREDITO plus one, or 1 when the year has
     * none; a maximum of 41 gives 42.
     */
    @Query(
            value = "select coalesce( max( tlc.nrCredito ), 0 ) + 1 from tceLancCredito tlc " +
                    " where tlc.nranocredito = :nranocredito ",
            nativeQuery = true
    )
    Long findNextNrCreditoByExercicio(@Param("nranocredito") Long nrAnoCredito);

    Optional<LancamentoCredito> findByNrCreditoAndNrAnoCredito(Long nrCredito, Long nrAnoCredito);

    Boolean existsByNrCreditoAndNrAnoCredito(Long nrCredito, Long nrAnoCredito);

}
