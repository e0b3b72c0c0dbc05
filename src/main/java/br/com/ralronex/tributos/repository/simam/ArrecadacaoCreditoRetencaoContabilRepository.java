/*
 * Plain CRUD repository for ArrecadacaoCreditoRetencaoContabil, with a Long key and no queries of
 * its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoRetencaoContabil;

import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoRetencaoContabilRepository
        extends CrudRepository<ArrecadacaoCreditoRetencaoContabil, Long> {
}
