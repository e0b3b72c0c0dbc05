/*
 * Plain CRUD repository for ArrecadacaoCreditoCreditoContribuinte, keyed by the composite
 * ArrecadacaoCreditoCreditoContribuinteId, adding no queries beyond those inherited from
 * CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoCreditoContribuinteId;

import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoCreditoContribuinteRepository
        extends CrudRepository<ArrecadacaoCreditoCreditoContribuinte, ArrecadacaoCreditoCreditoContribuinteId> {
}
