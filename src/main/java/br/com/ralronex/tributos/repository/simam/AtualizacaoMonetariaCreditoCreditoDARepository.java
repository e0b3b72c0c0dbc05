/*
 * Plain CRUD repository for AtualizacaoMonetariaCreditoCreditoDA, keyed by the composite
 * AtualizacaoMonetariaCreditoCreditoDAId, with no queries beyond those inherited.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoCreditoDARepository
        extends CrudRepository<AtualizacaoMonetariaCreditoCreditoDA, AtualizacaoMonetariaCreditoCreditoDAId> {
}
