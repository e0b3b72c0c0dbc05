/*
 * CRUD access for DebitoAutomaticoRemessa entities, combined with the item-count and file-item
 * queries of DebitoAutomaticoRemessaCustom.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessa;

public interface DebitoAutomaticoRemessaRepository extends CrudRepository<DebitoAutomaticoRemessa, Long>, DebitoAutomaticoRemessaCustom {

}
