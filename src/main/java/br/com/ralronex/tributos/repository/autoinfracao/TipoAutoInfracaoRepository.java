/*
 * Plain CRUD repository for TipoAutoInfracao keyed by Long, with only the inherited operations.
 */
package br.com.ralronex.tributos.repository.autoinfracao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.autoinfracao.TipoAutoInfracao;

public interface TipoAutoInfracaoRepository extends CrudRepository<TipoAutoInfracao, Long> {}
