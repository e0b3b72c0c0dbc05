/*
 * Read-only repository for Ato records, adding one lookup scoped to an entidade.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.Ato;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AtoRepository extends ReadOnlyRepository<Ato, Long> {

    /**
     * Matches both the entidade's id and idAto, so the same idAto under two entidades stays
     * separate; returns empty when absent.
     */
    @Query("select a from Ato a where a.entidade.id = :entidade and a.idAto = :idAto")
    Optional<Ato> findByIdAto(
            @Param("entidade") final Long entidade,
            @Param("idAto") final Long idAto
    );

}
