/*
 * Persistence access for WebIssTributo entities with Long ids.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssTributo;

import org.springframework.stereotype.Repository;

@Repository
public interface WebIssTributoRepository extends CrudRepository<WebIssTributo, Long> {
    /**
     * Returns a plain entity, so a missing tribute yields null.
     */
    WebIssTributo findByTributo(Long tributo);
}
