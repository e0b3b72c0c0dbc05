/*
 * Plain CRUD repository for RegimeFiscal with a Long id, with no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;

public interface RegimeFiscalRepository extends CrudRepository<RegimeFiscal, Long> {

}
