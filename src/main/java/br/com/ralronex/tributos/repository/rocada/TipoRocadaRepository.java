/*
 * Repository for TipoRocada, whose composite id holds id, entidade and exercicio. It adds two
 * queries on the padrao flag, each scoped to one entidade and exercicio.
 */
package br.com.ralronex.tributos.repository.rocada;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rocada.TipoRocada;
import br.com.ralronex.tributos.domain.rocada.TipoRocadaId;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TipoRocadaRepository extends CrudRepository<TipoRocada, TipoRocadaId> {

    /**
     * A null id matches any default type. Otherwise the row with that id is excluded, so while
     * editing type 7 this reports only a different default, such as type 3, in the same entidade
     * and exercicio.
     */
    @Query("SELECT tr FROM TipoRocada tr " +
            "WHERE tr.padrao = true " +
            "AND (:id IS NULL OR tr.id.id <> :id) " +
            "AND tr.id.entidade = :entidade " +
            "AND tr.id.exercicio = :exercicio")
    Optional<TipoRocada> findTipoRocadaPadraoComConflito(
            @Param("id") Long id,
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio
    );

    /**
     * Returns the default type with no exclusion, or empty when none is flagged.
     */
    @Query("SELECT tr FROM TipoRocada tr WHERE tr.id.entidade = :entidade AND tr.id.exercicio = :exercicio AND tr.padrao = true")
    Optional<TipoRocada> findPadraoByEntidadeAndExercicio(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio
    );
}
