/*
 * Plain CRUD repository for approval requests, keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.solicitacaoaprovacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacao;

import org.springframework.stereotype.Repository;

@Repository
public interface SolicitacaoAprovacaoRepository extends CrudRepository<SolicitacaoAprovacao, Long> {
}
