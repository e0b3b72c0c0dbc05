/*
 * Spring Data repository for active-debt credit deductions, combining the project's CRUD base with
 * the custom JDBC queries and two yearly numbering helpers.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoDividaAtiva;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoDividaAtivaRepository extends CrudRepository<DeducaoCreditoDividaAtiva, Long>, DeducaoCreditoDividaAtivaCustomRepository {

    /**
     * Next deduction number for a year: the highest nrdeducao in that year plus one, or 1 when the
     * year has none; for example, existing numbers 3 and 7 give 8.
     */
    @Query(value = "select coalesce( max( tdcda.nrdeducao ), 0 ) + 1 from tceDeducaoCreditoDA tdcda  where tdcda.nranodeducao = :nrAnoDeducao ", nativeQuery = true)
    Long findNextNrDeducaoByExercicio(@Param("nrAnoDeducao") Long nrAnoDeducao);

    /**
     * Derived from the method name; true when a row has this number and year.
     */
    Boolean existsByNrDeducaoAndNrAnoDeducao(Long nrDeducao, Long nrAnoDeducao);
}
