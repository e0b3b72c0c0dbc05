/*
 * Spring Data repository for EstornoDeducaoCredito with a Long key that also works out the next
 * nrestorno value for a given year.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EstornoDeducaoCreditoBatchRepository extends CrudRepository<EstornoDeducaoCredito, Long>{

    /**
     * Native SQL takes the highest nrestorno of the year and adds one. Coalesce turns a year with
     * no rows into 0 + 1, so a year with no rows yields 1 and a year whose maximum is 7 yields 8.
     */
    @Query(value = "select coalesce( max( tdc.nrestorno ), 0 ) + 1 from tceDeducaoCreditoEst tdc " +
            " where tdc.nranoestorno = :nranoestorno ", nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nranoestorno") Long nranoestorno);

}
