/*
 * CRUD repository for CategoriaMobiliario that adds a lookup by exact description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CategoriaMobiliario;

public interface CategoriaMobiliarioRepository extends CrudRepository<CategoriaMobiliario, Long> {

    /**
     * Single-entity return type, so a missing description yields null rather than an Optional.
     */
    CategoriaMobiliario findByDescricao(String descricao);

}
