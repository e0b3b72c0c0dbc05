/*
 * Repository for Quadricula entities keyed by String, whose lookup by exact description returns
 * null when nothing matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Quadricula;

public interface QuadriculaRepository extends CrudRepository<Quadricula, String> {

    Quadricula findByDescricao(String descricao);
}
