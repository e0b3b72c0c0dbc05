/*
 * Persistence access for ZonaClassificacaoVia entities keyed by Long ids, declaring no queries of
 * its own.
 */
package br.com.ralronex.tributos.repository.guiaamarela;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.guiaamarela.ZonaClassificacaoVia;

public interface ZonaClassificacaoViaRepository extends CrudRepository<ZonaClassificacaoVia, Long> {
}
