/*
 * Spring Data repository for ArrecadacaoCredito that combines the JDBC fragment of
 * ArrecadacaoCreditoCustomRepository with per-year numbering helpers.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoRepository extends CrudRepository<ArrecadacaoCredito, Long>,
        ArrecadacaoCreditoCustomRepository {

    /**
     * Native SQL on tceArrecadacaoTipoCredito that returns the highest nrArrecadacao of the year
     * plus one; for a year with no rows, coalesce turns the empty max into 0, so the result is 1.
     */
    @Query(value = "select coalesce( max( tatc.nrArrecadacao ), 0 ) + 1 as nrArrecadacao " +
            "from tceArrecadacaoTipoCredito tatc " +
            " where tatc.nrAnoArrecadacao = :nrAnoArrecadacao ",
            nativeQuery = true)
    Long findNextNrArrecadacaoByExercicio(@Param("nrAnoArrecadacao") Long nrAnoArrecadacao);

    /**
     * Derived existence check on the number and the year together.
     */
    Boolean existsByNrArrecadacaoAndNrAnoArrecadacao(Long nrArrecadacao, Long nrAnoArrecadacao);
}
