/*
 * Spring Data repository for EstornoPagamento with a JPQL lookup of the reversals of one payment.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EstornoPagamento;
import br.com.ralronex.tributos.domain.EstornoPagamentoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EstornoPagamentoRepository extends CrudRepository<EstornoPagamento, EstornoPagamentoId> {

    /**
     * Filtering on the joined payment's year and number means reversals with no payment never
     * match. Results are ordered newest reversal number first, then by year descending.
     */
    @Query("select estornoPagamento " +
           " from EstornoPagamento estornoPagamento " +
           "left join estornoPagamento.pagamento pagamento " +
           "where estornoPagamento.id.entidade = :entidade " +
           "and pagamento.id.exercicioPagamento = :exercicioPagamento " +
           "and pagamento.id.pagamento = :pagamento " +
           "order by estornoPagamento.id.estorno desc, estornoPagamento.id.exercicio desc" )
    List<EstornoPagamento> findEstornoPagamentoByPagamento(@Param("entidade") Long idEntidade,
                                                           @Param("exercicioPagamento") Long idExercicioPagamento,
                                                           @Param("pagamento") Long idPagamento);

}
