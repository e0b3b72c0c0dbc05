/*
 * Queries the history entries of a contencioso, whose composite key pairs the contencioso id with
 * a sequence number.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ContenciosoHistorico;
import br.com.ralronex.tributos.domain.ContenciosoHistoricoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ContenciosoHistoricoRepository extends CrudRepository<ContenciosoHistorico, ContenciosoHistoricoId> {
    
    /**
     * COALESCE covers the empty case, so a contencioso without history returns 0 instead of null.
     * With sequences 1, 2 and 5 it returns 5.
     */
    @Query("SELECT COALESCE(MAX(ch.id.sequencia), 0) FROM ContenciosoHistorico ch WHERE ch.id.idContencioso = :idContencioso")
    Long findMaxSequenciaByIdContencioso(@Param("idContencioso") Long idContencioso);
    
    /**
     * Returns the newest entries first, ordered by sequence descending.
     */
    @Query("SELECT ch FROM ContenciosoHistorico ch WHERE ch.id.idContencioso = :idContencioso ORDER BY ch.id.sequencia DESC")
    List<ContenciosoHistorico> findByContenciosoId(Long idContencioso);
}
