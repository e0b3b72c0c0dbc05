/*
 * CRUD repository for ClassificacaoMobiliario entities that adds a lookup by exact description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ClassificacaoMobiliario;

public interface ClassificacaoMobiliarioRepository extends CrudRepository<ClassificacaoMobiliario, Long> {

    /**
     * Returns null rather than an Optional when no row has this description.
     */
    ClassificacaoMobiliario findByDescricao(String descricao);

}
