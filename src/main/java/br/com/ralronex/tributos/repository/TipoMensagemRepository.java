/*
 * Repository for TipoMensagem records, relying only on inherited CrudRepository methods.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;

public interface TipoMensagemRepository extends CrudRepository<TipoMensagem, Long> {
}
