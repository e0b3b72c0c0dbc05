/*
 * Repository for EstornoDeducaoCreditoDividaAtiva with a Long key. It combines the project's CRUD
 * base with the custom reads of EstornoDeducaoCreditoDACustomRepostitory and adds a query for the
 * next nrEstorno value of a year.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoDividaAtiva;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EstornoDeducaoCreditoDividaAtivaRepository extends CrudRepository<EstornoDeducaoCreditoDividaAtiva, Long>, EstornoDeducaoCreditoDACustomRepostitory{

    /**
     * Reads tceDeducaoCreditoDAEst and returns the year's maximum nrEstorno plus one, or 1 when
     * the year has no rows.
     */
    @Query(value = "select coalesce( max( dcdae.nrEstorno ), 0 ) + 1 from tceDeducaoCreditoDAEst dcdae " +
            " where dcdae.nranoestorno = :nranoestorno ", nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nranoestorno") Long nranoestorno);

}
