/*
 * Persistence access for CadastroImobiliarioTestadaGenerica entities keyed by Long ids, with no
 * added queries.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenerica;

public interface CadastroImobiliarioTestadaGenericaRepository extends CrudRepository<CadastroImobiliarioTestadaGenerica, Long> {
}
