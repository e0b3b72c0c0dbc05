/*
 * Repository for CadastroImobiliarioSituacaoMemoria entities with a Long id, relying only on
 * inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.CadastroImobiliarioSituacaoMemoria;

import org.springframework.stereotype.Repository;

@Repository
public interface CadastroImobiliarioSituacaoMemoriaRepository extends CrudRepository<CadastroImobiliarioSituacaoMemoria, Long> {
}
