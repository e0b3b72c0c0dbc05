/*
 * Plain CRUD repository for payment requests, keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.solicitacaopagamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamento;

import org.springframework.stereotype.Repository;

@Repository
public interface SolicitacaoPagamentoRepository extends CrudRepository<SolicitacaoPagamento, Long> {
	
}
