/*
 * Spring Data CRUD repository for HistoricoAtendimento keyed by Long, declaring nothing beyond
 * what the project's CrudRepository provides.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.atendimento.HistoricoAtendimento;

import org.springframework.stereotype.Repository;

@Repository
public interface HistoricoAtendimentoRepository extends CrudRepository<HistoricoAtendimento, Long> {
}
