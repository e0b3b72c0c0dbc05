/*
 * CRUD repository for the CNPJ entries of a Super Simples request, keyed by a composite id that
 * holds the request and a sequence number.
 */
package br.com.ralronex.tributos.repository.supersimples;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpjId;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesSolicitacaoCnpjRepository
        extends CrudRepository<SuperSimplesSolicitacaoCnpj, SuperSimplesSolicitacaoCnpjId> {

    /**
     * COALESCE returns 0 instead of null when the request has no entries. For example, sequences
     * 1, 2 and 3 give 3, and none gives 0.
     */
    @Query("SELECT COALESCE(MAX(c.id.sequencia), 0) FROM SuperSimplesSolicitacaoCnpj c WHERE c.id.solicitacao.id = :solicitacaoId")
    Long findMaxSequenciaBySolicitacaoId(@Param("solicitacaoId") Long solicitacaoId);

    /**
     * Returns the single entry for that request and sequence, or null when none exists.
     */
    SuperSimplesSolicitacaoCnpj findByIdSolicitacaoIdAndIdSequencia(
            Long solicitacaoId, Long sequencia);
}
