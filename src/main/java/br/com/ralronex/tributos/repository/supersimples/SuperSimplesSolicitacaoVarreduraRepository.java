/*
 * CRUD repository for the sweeps of a Super Simples request, keyed by a composite id of request
 * and sweep sequence.
 */
package br.com.ralronex.tributos.repository.supersimples;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarredura;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarreduraId;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesSolicitacaoVarreduraRepository extends
		CrudRepository<SuperSimplesSolicitacaoVarredura, SuperSimplesSolicitacaoVarreduraId> {

	/**
	 * Returns the highest sweep sequence of a request. COALESCE makes it 0 rather than null when
	 * none exist, for example sweeps 1 and 2 give 2.
	 */
	@Query("SELECT COALESCE(MAX(v.id.sequenciaVarredura), 0) FROM SuperSimplesSolicitacaoVarredura v WHERE v.id.solicitacao.id = :solicitacaoId")
	Long findMaxSequenciaVarreduraBySolicitacaoId(@Param("solicitacaoId") Long solicitacaoId);

	/**
	 * Lists every sweep of one request in the order given by the caller's Sort.
	 */
	List<SuperSimplesSolicitacaoVarredura> findByIdSolicitacaoId(Long solicitacaoId, Sort sort);
}
