/*
 * Spring repository for DeducaoCreditoCredito keyed by the composite DeducaoCreditoCreditoId, with
 * only inherited CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoCreditoRepository extends CrudRepository<DeducaoCreditoCredito, DeducaoCreditoCreditoId> {
}
