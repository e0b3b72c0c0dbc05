/*
 * Repository for CadastroGeralMemoria entities, keyed by the composite CadastroGeralMemoriaId; it
 * adds no queries of its own.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralMemoria;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralMemoriaId;

import org.springframework.stereotype.Repository;

@Repository
public interface CadastroGeralMemoriaRepository extends CrudRepository<CadastroGeralMemoria, CadastroGeralMemoriaId> {
}
