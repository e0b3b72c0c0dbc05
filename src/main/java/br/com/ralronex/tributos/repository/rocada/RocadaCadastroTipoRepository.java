/*
 * Repository for RocadaCadastroTipo entities keyed by the composite RocadaCadastroTipoId, adding
 * no queries beyond CrudRepository's.
 */
package br.com.ralronex.tributos.repository.rocada;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroTipo;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroTipoId;

import org.springframework.stereotype.Repository;

@Repository
public interface RocadaCadastroTipoRepository extends CrudRepository<RocadaCadastroTipo, RocadaCadastroTipoId> {
}
