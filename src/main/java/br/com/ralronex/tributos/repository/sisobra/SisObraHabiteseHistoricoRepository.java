/*
 * Reads the history of a SisObraHabitese and works out its next sequence number, either for one
 * habitese or for a batch grouped by habitese id. In the batch query, ids with no history rows
 * produce no result pair at all, so callers must treat a missing id as sequence 1.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseHistorico;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SisObraHabiteseHistoricoRepository extends CrudRepository<SisObraHabiteseHistorico, Long> {

    /**
     * COALESCE turns an empty history into 0, so the first entry gets 1; with entries up to 3 it
     * returns 4.
     */
    @Query("SELECT coalesce(max(sohh.sequencia), 0) + 1 FROM SisObraHabiteseHistorico sohh WHERE sohh.sisObraHabitese.id = :idHabitese")
    Long findMaxSequenciaHistoricoByIdHabitese(Long idHabitese);

    /**
     * Pageable limits and orders the returned entries.
     */
    @Query(value = "select soah from SisObraHabiteseHistorico soah join soah.sisObraHabitese soa where soa.id = :idHabitese")
    List<SisObraHabiteseHistorico> findByIdHabitese(Long idHabitese, Pageable pageable);

    /**
     * Retorna a proxima sequencia de historico para cada ID de habitese
     * Retorno: [idHabitese, proximaSequencia]
     */
    @Query("SELECT h.sisObraHabitese.id, COALESCE(MAX(h.sequencia), 0) + 1 FROM SisObraHabiteseHistorico h WHERE h.sisObraHabitese.id IN :ids GROUP BY h.sisObraHabitese.id")
    List<Object[]> findProximasSequenciasByIdHabiteseIn(@Param("ids") List<Long> ids);
}
