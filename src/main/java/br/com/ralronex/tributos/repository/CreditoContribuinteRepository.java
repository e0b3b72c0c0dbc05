/*
 * Combines generic CRUD for CreditoContribuinte, keyed by the composite CreditoContribuinteId,
 * with the credit and refund queries of CreditoContribuinteCustom.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CreditoContribuinte;
import br.com.ralronex.tributos.domain.CreditoContribuinteId;

public interface CreditoContribuinteRepository extends CrudRepository<CreditoContribuinte, CreditoContribuinteId>, CreditoContribuinteCustom {

}
