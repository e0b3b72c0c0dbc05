/*
 * CRUD repository for Condominio with lookups by description, by the condominio number alone, and
 * by that number within a setor and distrito.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Condominio;

import java.util.Optional;

public interface CondominioRepository extends CrudRepository<Condominio, Long> {

    Condominio findByDescricao(String descricao);

    /**
     * Follows setor.distrito.distrito and setor.setor, so the same condominio number can be told
     * apart by location; no match yields null.
     */
    Condominio findBySetorDistritoDistritoAndSetorSetorAndCondominio(String distrito, String setor, Long condominio);

    /**
     * Matches the number alone, so it suits only numbers that are unique across setores.
     */
    Optional<Condominio> findByCondominio(Long condominio);
}
