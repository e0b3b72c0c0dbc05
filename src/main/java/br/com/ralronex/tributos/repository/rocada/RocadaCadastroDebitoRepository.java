/*
 * Repository for RocadaCadastroDebito entities keyed by the composite RocadaCadastroDebitoId,
 * adding no queries beyond CrudRepository's.
 */
package br.com.ralronex.tributos.repository.rocada;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroDebito;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroDebitoId;

import org.springframework.stereotype.Repository;

@Repository
public interface RocadaCadastroDebitoRepository extends CrudRepository<RocadaCadastroDebito, RocadaCadastroDebitoId> {
}
