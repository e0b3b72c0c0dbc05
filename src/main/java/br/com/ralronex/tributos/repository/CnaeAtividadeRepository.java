/*
 * CRUD repository for CnaeAtividade that adds a lookup by exact description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CnaeAtividade;

public interface CnaeAtividadeRepository extends CrudRepository<CnaeAtividade, Long> {

    /**
     * Returns null when no activity has this description.
     */
    CnaeAtividade findByDescricao(String descricao);

}
