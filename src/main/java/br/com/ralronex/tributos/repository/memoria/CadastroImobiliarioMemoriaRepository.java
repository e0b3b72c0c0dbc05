/*
 * Repository for CadastroImobiliarioMemoria entities. Its key type is CadastroGeralMemoriaId, the
 * same composite id used by CadastroGeralMemoriaRepository; it declares no methods.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralMemoriaId;
import br.com.ralronex.tributos.domain.memoria.CadastroImobiliarioMemoria;

import org.springframework.stereotype.Repository;

@Repository
public interface CadastroImobiliarioMemoriaRepository extends CrudRepository<CadastroImobiliarioMemoria, CadastroGeralMemoriaId> {
}
