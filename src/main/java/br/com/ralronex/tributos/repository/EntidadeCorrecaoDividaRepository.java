/*
 * Spring Data repository for EntidadeCorrecaoDivida, keyed by a composite id, with JPQL lookups
 * that filter the links by entity, year, debt and sequence.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDividaId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EntidadeCorrecaoDividaRepository extends CrudRepository<EntidadeCorrecaoDivida, EntidadeCorrecaoDividaId> {

    /**
     * Returns the links for the given entity and year whose debt is in idsDividas and whose
     * sequence differs from the given one, which finds the same debts tied to other sequences of
     * that year.
     */
    @Query("SELECT entidadeCorrecaoDivida " +
            "FROM EntidadeCorrecaoDivida entidadeCorrecaoDivida " +
            "WHERE entidadeCorrecaoDivida.id.entidade = :entidade " +
            " AND entidadeCorrecaoDivida.id.exercicio = :exercicio " +
            " AND entidadeCorrecaoDivida.id.divida in (:idsDividas) " +
            " AND NOT entidadeCorrecaoDivida.id.sequencia = :sequencia"
    )
    List<EntidadeCorrecaoDivida> findByIdEntidadeAndIdExercicioAndIdsDividaAndNotSequencia(
            @Param("entidade") Long idEntidade,
            @Param("exercicio") Long idExercicio,
            @Param("idsDividas") List<Long> idsDividas,
            @Param("sequencia") Long idSequencia
    );

    /**
     * Fetch-joins the debt so it loads in the same query; the left join keeps links that have no
     * debt, and rows from every year and sequence of the entity are returned.
     */
    @Query("SELECT entidadeCorrecaoDivida " +
            "FROM EntidadeCorrecaoDivida entidadeCorrecaoDivida " +
            " LEFT JOIN FETCH entidadeCorrecaoDivida.divida " +
            " WHERE entidadeCorrecaoDivida.id.entidade = :entidade")
    List<EntidadeCorrecaoDivida> findByIdEntidade(@Param("entidade") Long idEntidade);
}
