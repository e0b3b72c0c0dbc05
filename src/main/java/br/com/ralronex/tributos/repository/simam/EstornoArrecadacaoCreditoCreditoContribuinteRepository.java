/*
 * Persistence contract for EstornoArrecadacaoCreditoCreditoContribuinte entities, identified by
 * the composite key class EstornoArrecadacaoCreditoCreditoContribuinteId, with only the operations
 * inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinteId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoArrecadacaoCreditoCreditoContribuinteRepository
        extends CrudRepository<EstornoArrecadacaoCreditoCreditoContribuinte, EstornoArrecadacaoCreditoCreditoContribuinteId>{
}
