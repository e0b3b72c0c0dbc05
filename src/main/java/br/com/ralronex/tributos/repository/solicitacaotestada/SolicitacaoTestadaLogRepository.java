/*
 * CRUD repository for the log entity of tested requests, keyed by Long.
 */
package br.com.ralronex.tributos.repository.solicitacaotestada;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.solicitacaotestada.SolicitacaoTestadaLog;

public interface SolicitacaoTestadaLogRepository extends CrudRepository<SolicitacaoTestadaLog, Long> {
}
