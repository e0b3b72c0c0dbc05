/*
 * Spring Data repository for credit deductions, combining the CRUD base with
 * DeducaoCreditoCustomRepository and two per-year numbering helpers.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoRepository extends CrudRepository<DeducaoCredito, Long>, DeducaoCreditoCustomRepository {

    /**
     * Highest nrdeducao for the year plus one, or 1 for a year with no rows; for example, existing
     * numbers 1 and 4 give 5.
     */
    @Query(value = "select coalesce( max( tdc.nrdeducao ), 0 ) + 1 from tceDeducaoCredito tdc  where tdc.nranodeducao = :nranodeducao ", nativeQuery = true)
    Long findNextNrDeducaoByExercicio(@Param("nranodeducao") Long nrAnoDeducao);

    Boolean existsByNrDeducaoAndNrAnoDeducao(Long nrDeducao, Long nrAnoDeducao);
}
