/*
 * Data access for Usuario entities, keyed by a String id rather than a Long.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Usuario;

public interface UsuarioRepository extends CrudRepository<Usuario, String> {
}
