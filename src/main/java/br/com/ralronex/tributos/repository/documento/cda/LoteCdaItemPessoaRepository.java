/*
 * CRUD repository for LoteCdaItemPessoa keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemPessoa;

public interface LoteCdaItemPessoaRepository extends CrudRepository<LoteCdaItemPessoa, Long> {

}
