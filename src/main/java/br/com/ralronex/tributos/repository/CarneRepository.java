/*
 * Loads carnês, here reached through the debit-to-carnê link rather than by their composite key.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneId;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CarneRepository extends CrudRepository<Carne, CarneId> {

    /**
     * A debit link with no formaPagamento matches any requested one. If several links match, the
     * Optional lookup fails instead of picking one.
     */
    @Query("Select d.carne " +
            " from DebitoCarne d " +
            " where d.id = :id " +
            " and (d.formaPagamento is null or d.formaPagamento = :formaPagamento) ")
    Optional<Carne> findByDebitoAndFormaPagamento(@Param("id") Long idDebito, @Param("formaPagamento") Long formaPagamento);

}
