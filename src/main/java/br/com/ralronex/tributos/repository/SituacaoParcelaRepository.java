/*
 * Read-only Spring Data repository for SituacaoParcela entities keyed by Long.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface SituacaoParcelaRepository extends ReadOnlyRepository<SituacaoParcela, Long> {
    /**
     * Ordering by id makes this return the row with the lowest id for the given type, or an empty
     * Optional when the type has none.
     */
    Optional<SituacaoParcela> findFirstByTipoSituacaoParcelaOrderById(TipoSituacaoParcela tipoSituacaoParcela);
}
