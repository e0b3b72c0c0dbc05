/*
 * Persistence for patrimonial provisions keyed by Long. It combines the core CRUD base interface,
 * the empty custom interface and a single lookup by batch id.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialProvisao;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoPatrimonialProvisaoRepository
        extends CrudRepository<IntegracaoPatrimonialProvisao, Long>, IntegracaoPatrimonialProvisaoCustomRepository {

    /**
     * Gives an empty Optional when no provision references the given lote.
     */
    Optional<IntegracaoPatrimonialProvisao> findByLoteIntegracaoPatrimonial(Long lote);

}
