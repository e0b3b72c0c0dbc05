/*
 * Persistence access for QuadraLograd entities keyed by Long ids, with one added lookup.
 */
package br.com.ralronex.tributos.repository.guiaamarela;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.guiaamarela.QuadraLograd;

import java.util.List;

public interface QuadraLogradRepository extends CrudRepository<QuadraLograd, Long> {
    /**
     * Both the quadricula id and the setor quadra id must match; no match gives an empty list.
     */
    List<QuadraLograd> findByQuadriculaIdAndSetorQuadraId(String quadriculaId, Long setorQuadraid);
}
