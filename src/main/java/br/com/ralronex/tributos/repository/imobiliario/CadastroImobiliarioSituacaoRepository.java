/*
 * Persistence access for CadastroImobiliarioSituacao entities keyed by Long ids, with no added
 * queries.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSituacao;

public interface CadastroImobiliarioSituacaoRepository extends CrudRepository<CadastroImobiliarioSituacao, Long> {
}
