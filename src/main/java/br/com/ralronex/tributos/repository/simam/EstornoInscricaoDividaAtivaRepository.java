/*
 * Repository for EstornoInscricaoCreditoDividaAtiva with a Long key. It combines the project's
 * CRUD base, the custom reads of EstornoInscricaoDividaAtivaCustomRepository and a query for the
 * next nrEstorno value of a year.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EstornoInscricaoDividaAtivaRepository extends CrudRepository<EstornoInscricaoCreditoDividaAtiva, Long>, EstornoInscricaoDividaAtivaCustomRepository {

    /**
     * Reads tceinscCreditoDAEst and returns the highest nrEstorno in the year plus one, so a year
     * with no rows starts at 1 and a maximum of 12 gives 13.
     */
    @Query(value = "select coalesce( max( tice.nrEstorno ), 0 ) + 1 from tceinscCreditoDAEst tice " +
            " where tice.nranoestorno = :nranoestorno ", nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nranoestorno") Long nranoestorno);
}
