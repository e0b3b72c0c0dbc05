/*
 * Declares the repository for DebitoManual keyed by DebitoManualId, adding nothing to the
 * inherited CrudRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoManual;
import br.com.ralronex.tributos.domain.DebitoManualId;

public interface DebitoManualRepository extends CrudRepository<DebitoManual, DebitoManualId>{
}
