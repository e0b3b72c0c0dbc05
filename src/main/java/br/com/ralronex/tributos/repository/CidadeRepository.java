/*
 * CRUD repository for Cidade with lookups by unique id, by IBGE code, and by name and state.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Cidade;

import java.util.List;
import java.util.Optional;

public interface CidadeRepository extends CrudRepository<Cidade, Long> {

    /**
     * Empty Optional when no city carries this idUnico.
     */
    Optional<Cidade> findByIdUnico(Long idUnico);
    /**
     * Both fields compare case-insensitively and a list is returned because several rows can
     * match.
     */
    List<Cidade> findByDescricaoIgnoreCaseAndUnidadeFederacaoIgnoreCase(String descricao, String unidadeFederacao);

    /**
     * Single-entity return, so an unknown IBGE code yields null.
     */
    Cidade findByCodigoIbge(Long codigoIbge);
}
