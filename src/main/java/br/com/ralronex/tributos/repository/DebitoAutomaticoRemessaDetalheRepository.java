/*
 * CRUD access for DebitoAutomaticoRemessaDetalhe entities with Long ids, adding no queries of its
 * own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessaDetalhe;

public interface DebitoAutomaticoRemessaDetalheRepository extends CrudRepository<DebitoAutomaticoRemessaDetalhe, Long> {

}
