/*
 * CRUD repository for Cartorio entities that adds one lookup by the cns code.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Cartorio;

import java.util.Optional;

public interface CartorioRepository extends CrudRepository<Cartorio, Long> {

    /**
     * Query derived from the method name; yields an empty Optional when no row has this cns.
     */
    Optional<Cartorio> findByCns(String cns);

}
