/*
 * CRUD repository for the situation rows of a Super Simples request, keyed by a composite id of
 * request, sweep sequence and situation sequence.
 */
package br.com.ralronex.tributos.repository.supersimples;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacaoId;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesSolicitacaoSituacaoRepository extends
		CrudRepository<SuperSimplesSolicitacaoSituacao, SuperSimplesSolicitacaoSituacaoId> {

	/**
	 * Takes the highest situation sequence within one request and one sweep only, so numbering is
	 * counted per pair. For example, sweep 2 with situations 1 and 2 gives 2, and an empty sweep
	 * gives 0.
	 */
	@Query("SELECT COALESCE(MAX(s.id.sequencia), 0) FROM SuperSimplesSolicitacaoSituacao s WHERE s.id.solicitacao.id = :solicitacaoId and s.id.sequenciaVarredura = :sequenciaVarredura")
	Long findMaxSequenciaBySolicitacaoIdAndSequenciaVarredura(@Param("solicitacaoId") Long solicitacaoId, @Param("sequenciaVarredura") Long sequenciaVarredura);

}
