/*
 * Repository for EstornoArrecadacaoCreditoRetencaoContabil entities keyed by Long; it adds no
 * methods to the ones inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoRetencaoContabil;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoArrecadacaoCreditoRetencaoRepository
        extends CrudRepository<EstornoArrecadacaoCreditoRetencaoContabil, Long> {
}
