/*
 * Repository for SisObraDestinacao entities keyed by Long, with no methods beyond the shared
 * CrudRepository base.
 */
package br.com.ralronex.tributos.repository.projeto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.SisObraDestinacao;

import org.springframework.stereotype.Repository;

@Repository
public interface SisObraDestinacaoRepository extends CrudRepository<SisObraDestinacao, Long> {
}
