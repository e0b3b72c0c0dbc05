/*
 * CRUD repository for ClassificacaoEdificacao entities that adds a lookup by exact description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ClassificacaoEdificacao;

public interface ClassificacaoEdificacaoRepository extends CrudRepository<ClassificacaoEdificacao, Long> {

    /**
     * Returns null rather than an Optional when no row has this description.
     */
    ClassificacaoEdificacao findByDescricao(String descricao);

}
