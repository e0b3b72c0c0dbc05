/*
 * Data access for AgendamentoRotina entities by Long id, with nothing beyond what CrudRepository
 * already provides.
 */
package br.com.ralronex.tributos.repository.agendamentorotina;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;

import org.springframework.stereotype.Repository;

@Repository
public interface AgendamentoRotinaRepository extends CrudRepository<AgendamentoRotina, Long> {
}
