/*
 * Persistence access for LogAtualizacaoNumeroProcessoJudicial log rows keyed by Long, with only
 * the inherited operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LogAtualizacaoNumeroProcessoJudicial;

import org.springframework.stereotype.Repository;

@Repository
public interface LogAtualizacaoNumeroProcessoJudicialRepository extends CrudRepository<LogAtualizacaoNumeroProcessoJudicial, Long> {
}
