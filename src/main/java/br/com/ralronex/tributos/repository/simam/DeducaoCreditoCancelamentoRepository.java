/*
 * Spring repository for DeducaoCancelamento keyed by the composite DeducaoCancelamentoId, with
 * only inherited CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoCancelamentoRepository extends CrudRepository<DeducaoCancelamento, DeducaoCancelamentoId> {
}
