/*
 * Plain CRUD repository for NotificacaoFiscalizacao entities keyed by Long, with no queries of its
 * own.
 */
package br.com.ralronex.tributos.repository.autoinfracao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.autoinfracao.NotificacaoFiscalizacao;

public interface NotificacaoFiscalizacaoRepository extends CrudRepository<NotificacaoFiscalizacao, Long> {
}
