/*
 * CRUD repository for ClassificacaoUso that adds a lookup by exact description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ClassificacaoUso;

public interface ClassificacaoUsoRepository extends CrudRepository<ClassificacaoUso, Long> {

    /**
     * Returns null when no classification has this description.
     */
    ClassificacaoUso findByDescricao(String descricao);

}
