/*
 * Spring Data repository for EntidadeCorrecao, which is keyed by entity, year and sequence. Its
 * queries compute the last sequence and the latest year, find the principal setup, and find the
 * setups linked to a debt or with their index associations preloaded.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EntidadeCorrecaoRepository extends CrudRepository<EntidadeCorrecao, EntidadeCorrecaoId> {

    /**
     * coalesce turns an empty result into 0, so the next free sequence is this value plus one:
     * with sequences 1 and 2 stored it returns 2, with none it returns 0.
     */
    @Query("SELECT coalesce(max(et.id.sequencia),0) FROM EntidadeCorrecao et WHERE et.id.entidade = :entidade AND et.id.exercicio = :exercicio")
    Long lastSequence(@Param("entidade") Long idEntidade, @Param("exercicio") Long idExercicio);

    /**
     * With no coalesce, this returns null when the table is empty.
     */
    @Query("SELECT MAX(entidadeCorrecao.id.exercicio) FROM EntidadeCorrecao entidadeCorrecao")
    Long findMaxExercicio();

    List<EntidadeCorrecao> findByIdEntidadeAndIdExercicio(Long entidade, Long exercicio);

    /**
     * Expects at most one principal setup per entity and year; more than one makes the
     * single-result lookup throw instead of returning.
     */
    Optional<EntidadeCorrecao> findByIdEntidadeAndIdExercicioAndPrincipalIsTrue(Long entidade, Long exercicio);

    /**
     * The inner join returns only the setups linked to the given debt.
     */
    @Query("SELECT entidadeCorrecao " +
            "FROM EntidadeCorrecao entidadeCorrecao " +
            "INNER JOIN entidadeCorrecao.entidadeCorrecaoDivida entidadeCorrecaoDivida " +
            "WHERE entidadeCorrecao.id.entidade = :entidade " +
            " AND entidadeCorrecao.id.exercicio = :exercicio " +
            " AND entidadeCorrecaoDivida.id.divida = :divida")
    List<EntidadeCorrecao> findByIdEntidadeAndIdExercicioAndIdDivida(
            @Param("entidade") Long idEntidade,
            @Param("exercicio") Long idExercicio,
            @Param("divida") Long idDivida);

    /**
     * Loads the multa, correction and juros index associations in the same query; the left joins
     * keep setups where any of them is unset.
     */
    @Query(value = "SELECT entidadeCorrecao " +
                   "FROM EntidadeCorrecao entidadeCorrecao " +
                   " LEFT JOIN FETCH entidadeCorrecao.entidadeCorrecaoIndiceMulta " +
                   " LEFT JOIN FETCH entidadeCorrecao.entidadeCorrecaoIndiceCorrecao " +
                   " LEFT JOIN FETCH entidadeCorrecao.entidadeCorrecaoIndiceJuros " +
                   " WHERE entidadeCorrecao.id.entidade = :idEntidade")
    List<EntidadeCorrecao> findByIdEntidade(@Param("idEntidade") Long idEntidade );

}
