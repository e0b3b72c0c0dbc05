/*
 * Plain CRUD repository for ArrecadacaoCreditoDevolucao, keyed by the composite
 * ArrecadacaoCreditoDevolucaoId, with no queries beyond those inherited.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoDevolucao;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoDevolucaoId;

import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoDevolucaoRepository
        extends CrudRepository<ArrecadacaoCreditoDevolucao, ArrecadacaoCreditoDevolucaoId> {
}
