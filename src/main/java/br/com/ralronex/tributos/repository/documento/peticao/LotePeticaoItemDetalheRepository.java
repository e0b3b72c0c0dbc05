/*
 * Repository of LotePeticaoItemDetalhe entities keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.documento.peticao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItemDetalhe;

public interface LotePeticaoItemDetalheRepository extends CrudRepository<LotePeticaoItemDetalhe, Long> {

}
