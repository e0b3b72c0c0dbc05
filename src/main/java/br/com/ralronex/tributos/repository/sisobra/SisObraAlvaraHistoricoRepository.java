/*
 * History of alvarás: it gives the next sequence number for one alvará or for many at once, and
 * lists one alvará's history with paging.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraHistorico;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SisObraAlvaraHistoricoRepository extends CrudRepository<SisObraAlvaraHistorico, Long> {

    /**
     * Next sequence for one alvará: the current highest plus one, or 1 when it has no history yet.
     */
    @Query("SELECT coalesce(max(soah.sequencia), 0) + 1 FROM SisObraAlvaraHistorico soah WHERE soah.sisObraAlvara.id = :idAlvara")
    Long findMaxSequenciaHistoricoByIdAlvara(Long idAlvara);
    
    @Query("select soah from SisObraAlvaraHistorico soah "
            + "join soah.sisObraAlvara soa "
            + "where soa.id = :idAlvara")
    List<SisObraAlvaraHistorico> findByIdAlvara(Long idAlvara, Pageable pageable);

    /**
     * Each element is an array of alvará id and next sequence. Alvarás without history produce no
     * group and are absent, so callers must treat them as starting at 1.
     */
    @Query("SELECT h.sisObraAlvara.id, COALESCE(MAX(h.sequencia), 0) + 1 " +
            "FROM SisObraAlvaraHistorico h " +
            "WHERE h.sisObraAlvara.id IN :ids " +
            "GROUP BY h.sisObraAlvara.id")
    List<Object[]> findProximasSequenciasByIdAlvaraIn(@Param("ids") List<Long> ids);
}
