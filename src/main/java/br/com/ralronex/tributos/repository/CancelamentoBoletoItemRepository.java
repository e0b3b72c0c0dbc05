/*
 * Reads and counts the items of a boleto cancellation batch. Each item is keyed by a composite id
 * that holds the cancellation and the boleto. That is why the JPQL reaches the cancellation id
 * through i.id.id.id and the boleto through i.id.boleto. The bulk insert of pending items is mixed
 * in from CancelamentoBoletoItemCustomRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItem;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItemId;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CancelamentoBoletoItemRepository extends CrudRepository<CancelamentoBoletoItem, CancelamentoBoletoItemId>,
        CancelamentoBoletoItemCustomRepository {

    /**
     * Returns the single item for one boleto within a batch, or an empty Optional when that boleto
     * was never added to it.
     */
    @Query("select i from CancelamentoBoletoItem i where i.id.id.id = :idCancelamento and i.id.boleto.id = :idBoleto")
    Optional<CancelamentoBoletoItem> findByCancelamentoIdAndBoletoId(@Param("idCancelamento") Long idCancelamento,
                                                                     @Param("idBoleto") Long idBoleto);

    @Query("select i from CancelamentoBoletoItem i where i.id.id.id = :idCancelamento and i.id.boleto.id in :idBoletos")
    List<CancelamentoBoletoItem> findByCancelamentoIdAndBoletoIdIn(@Param("idCancelamento") Long idCancelamento,
                                                                   @Param("idBoletos") Collection<Long> idBoletos);

    /**
     * Counts the items of a batch in one situacao. The In variant below counts several states in
     * one query, and countByCancelamentoId counts all items regardless of state.
     */
    @Query("select count(i) from CancelamentoBoletoItem i where i.id.id.id = :idCancelamento and i.situacao = :situacao")
    long countByCancelamentoIdAndSituacao(@Param("idCancelamento") Long idCancelamento,
                                          @Param("situacao") SituacaoCancelamentoBoletoItem situacao);

    @Query("select count(i) from CancelamentoBoletoItem i where i.id.id.id = :idCancelamento and i.situacao in :situacoes")
    long countByCancelamentoIdAndSituacaoIn(@Param("idCancelamento") Long idCancelamento,
                                            @Param("situacoes") Collection<SituacaoCancelamentoBoletoItem> situacoes);

    @Query("select count(i) from CancelamentoBoletoItem i where i.id.id.id = :idCancelamento")
    long countByCancelamentoId(@Param("idCancelamento") Long idCancelamento);

    /**
     * Returns the items in the given situacao whose boleto is not marked paid. Paid boletos are
     * left out even when their item is in that state.
     */
    @Query("select i from CancelamentoBoletoItem i where i.id.id.id = :idCancelamento and i.situacao = :situacao and i.id.boleto.pago = false")
    List<CancelamentoBoletoItem> findByCancelamentoIdAndSituacaoAndBoletoNaoPago(@Param("idCancelamento") Long idCancelamento,
                                                                                 @Param("situacao") SituacaoCancelamentoBoletoItem situacao);
}
