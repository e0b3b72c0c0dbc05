/*
 * Loads the LoteNegativacaoItemDetalhe rows whose item association has the given id, returning an
 * empty list when there are none.
 */
package br.com.ralronex.tributos.repository.lotenegativacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItemDetalhe;

import java.util.List;

public interface LoteNegativacaoItemDetalheRepository extends CrudRepository<LoteNegativacaoItemDetalhe, Long> {

    List<LoteNegativacaoItemDetalhe> findAllByItemId(Long idLoteItem);

}
