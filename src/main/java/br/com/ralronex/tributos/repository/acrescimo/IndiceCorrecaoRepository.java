/*
 * Data access for IndiceCorrecao entities by Long id, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.acrescimo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.acrescimo.IndiceCorrecao;

public interface IndiceCorrecaoRepository extends CrudRepository<IndiceCorrecao, Long> {
}
