/*
 * CRUD repository for BoletoManual entities keyed by the composite BoletoManualID, with no extra
 * queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.BoletoManual;
import br.com.ralronex.tributos.domain.BoletoManualID;

public interface BoletoManualRepository extends CrudRepository<BoletoManual, BoletoManualID> {}
