/*
 * Repository for MemoriaCadastro entities with a Long id; it declares no methods.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.MemoriaCadastro;

import org.springframework.stereotype.Repository;

@Repository
public interface MemoriaCadastroRepository extends CrudRepository<MemoriaCadastro, Long> {
}
