/*
 * Stores the history rows of a status change, numbers them in sequence and lists them by their
 * parent status change with paging.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlteraSituacaoHistorico;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface SisObraAlteraSituacaoHistoricoRepository extends CrudRepository<SisObraAlteraSituacaoHistorico, Long> {

    /**
     * Returns the next sequence number for the given status change. Coalesce turns "no history
     * yet" into 0, so the first row gets 1, and one whose highest is 4 gets 5.
     */
    @Query("SELECT coalesce(max(soash.sequencia), 0) + 1 FROM SisObraAlteraSituacaoHistorico soash WHERE soash.sisObraAlteracaoSituacao.id = :idAlteraSituacao")
    Long findMaxSequenciaHistoricoByIdAlteraSituacao(Long idAlteraSituacao);

    
    /**
     * The Pageable supplies both the page bounds and the sort order for the history of one status
     * change.
     */
    @Query("select soash from SisObraAlteraSituacaoHistorico soash "
            + "join soash.sisObraAlteracaoSituacao soas "
            + "where soas.id = :idAlteraSituacao")
    List<SisObraAlteraSituacaoHistorico> findByIdAlteraSituacao(Long idAlteraSituacao, Pageable pageable);

}
