/*
 * Repository for items of CRA protest files. Items are listed by the id of their control record,
 * and a projection query links chosen item ids to the protest, entity and CDA of their remittance
 * item.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqItem;
import br.com.ralronex.tributos.repository.projections.ProtestoCraArqItemVinculoProjection;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProtestoCraArqItemRepository extends CrudRepository<ProtestoCraArqItem, Long> {

    List<ProtestoCraArqItem> findByProtestoCraArqControleId(Long protestoCraArqControleId);

    /**
     * The inner join drops any item that has no protestoRemessaItem, so the result can hold fewer
     * rows than there are ids.
     */
    @Query("SELECT arqItem.id AS protestoCraArqItemId, " +
            "       pri.protestoRemessa.entidade AS entidade, " +
            "       pri.codigoProtesto AS numeroProtesto, " +
            "       pri.exercicioProtesto AS exercicioProtesto, " +
            "       pri.documento AS numeroCda, " +
            "       pri.exercicioDocumento AS exercicioCda " +
            "FROM ProtestoCraArqItem arqItem JOIN arqItem.protestoRemessaItem pri " +
            "WHERE arqItem.id IN :ids ")
    List<ProtestoCraArqItemVinculoProjection> findVinculosByIdIn(@Param("ids") List<Long> ids);

}
