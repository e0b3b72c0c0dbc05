/*
 * CRUD repository for ErroBoletoRegistroOnline entities keyed by Long, declaring no queries beyond
 * the inherited ones.
 */
package br.com.ralronex.tributos.repository.registroboletoonline;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;

public interface ErroBoletoRegistradoOnlineRepository extends CrudRepository<ErroBoletoRegistroOnline, Long> {
}
