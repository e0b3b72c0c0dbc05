/*
 * Repository for RocadaCadastroBloqueto entities keyed by the composite RocadaCadastroBloquetoId,
 * adding no queries beyond CrudRepository's.
 */
package br.com.ralronex.tributos.repository.rocada;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroBloqueto;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroBloquetoId;

import org.springframework.stereotype.Repository;

@Repository
public interface RocadaCadastroBloquetoRepository extends CrudRepository<RocadaCadastroBloqueto, RocadaCadastroBloquetoId> {
}
