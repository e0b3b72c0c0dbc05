/*
 * Persistence access for WebIssParametro settings with Long ids.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssParametro;

import org.springframework.stereotype.Repository;

@Repository
public interface WebIssParametroRepository extends CrudRepository<WebIssParametro, Long> {
    /**
     * The argument is matched against the parameter's own id, and the result is true only when
     * that row's flag is also true.
     */
    boolean existsByIdAndConsultaDebitosAbertosTrue(Long entidadeId);

}
