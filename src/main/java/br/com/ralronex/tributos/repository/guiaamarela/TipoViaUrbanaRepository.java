/*
 * Persistence access for TipoViaUrbana entities keyed by Long ids, with no queries beyond the
 * inherited ones.
 */
package br.com.ralronex.tributos.repository.guiaamarela;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.guiaamarela.TipoViaUrbana;

public interface TipoViaUrbanaRepository extends CrudRepository<TipoViaUrbana, Long> {
}
