/*
 * Persistence access for WebIssTributoOrigem mappings with Long ids.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssTributoOrigem;

import java.util.Optional;

public interface WebIssTributoOrigemRepository extends CrudRepository<WebIssTributoOrigem, Long> {
    /**
     * An empty Optional means no row pairs this tribute with this origin.
     */
    Optional<WebIssTributoOrigem> findByTributoAndOrigem(Long tributo, Long origem);
}
