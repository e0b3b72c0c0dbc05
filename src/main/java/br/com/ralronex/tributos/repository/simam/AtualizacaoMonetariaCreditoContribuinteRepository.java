/*
 * Plain CRUD repository for AtualizacaoMonetariaCreditoContribuinte, keyed by the composite
 * AtualizacaoMonetariaCreditoContribuinteId, with no queries beyond those inherited.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinteId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoContribuinteRepository
        extends CrudRepository<AtualizacaoMonetariaCreditoContribuinte, AtualizacaoMonetariaCreditoContribuinteId> {
}
