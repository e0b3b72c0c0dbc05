/*
 * Entity CRUD for status changes, combined with the custom cancellation queries that Spring Data
 * takes from the matching Impl class.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlteracaoSituacao;

public interface SisObraAlteracaoSituacaoRepository extends CrudRepository<SisObraAlteracaoSituacao, Long>, SisObraAlteraSituacaoRepositoryCustom {

}
