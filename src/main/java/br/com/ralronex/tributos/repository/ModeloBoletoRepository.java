/*
 * Persistence access for ModeloBoleto rows keyed by Long.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ModeloBoleto;

public interface ModeloBoletoRepository extends CrudRepository<ModeloBoleto, Long> {
}
