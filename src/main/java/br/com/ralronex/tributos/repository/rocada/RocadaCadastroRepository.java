/*
 * Repository for RocadaCadastro entities keyed by the composite RocadaCadastroId, adding no
 * queries beyond CrudRepository's.
 */
package br.com.ralronex.tributos.repository.rocada;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastro;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroId;

import org.springframework.stereotype.Repository;

@Repository
public interface RocadaCadastroRepository extends CrudRepository<RocadaCadastro, RocadaCadastroId> {
}
