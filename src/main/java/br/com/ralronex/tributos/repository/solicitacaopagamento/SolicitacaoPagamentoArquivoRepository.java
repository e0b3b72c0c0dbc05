/*
 * CRUD repository for files attached to payment requests, plus one lookup by the owning request.
 */
package br.com.ralronex.tributos.repository.solicitacaopagamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamentoArquivo;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SolicitacaoPagamentoArquivoRepository extends
		CrudRepository<SolicitacaoPagamentoArquivo, Long> {

	/**
	 * Derived query on the property path solicitacaoPagamento.id. It returns an empty list when
	 * the request has no files.
	 */
	List<SolicitacaoPagamentoArquivo> findAllBySolicitacaoPagamentoId(Long id);
}
