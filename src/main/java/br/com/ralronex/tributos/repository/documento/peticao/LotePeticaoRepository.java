/*
 * Repository of LotePeticao entities keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.documento.peticao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;

public interface LotePeticaoRepository extends CrudRepository<LotePeticao, Long> {

}
