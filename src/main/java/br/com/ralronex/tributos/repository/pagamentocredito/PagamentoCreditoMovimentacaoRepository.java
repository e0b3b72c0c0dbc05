/*
 * Gives CRUD persistence for PagamentoCreditoMovimentacao entities keyed by Long through the
 * shared CrudRepository base, and declares no queries of its own.
 */
package br.com.ralronex.tributos.repository.pagamentocredito;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;

import org.springframework.stereotype.Repository;

@Repository
public interface PagamentoCreditoMovimentacaoRepository extends CrudRepository<PagamentoCreditoMovimentacao, Long> {
}
