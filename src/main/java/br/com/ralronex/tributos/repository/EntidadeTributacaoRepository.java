/*
 * Spring Data repository for EntidadeTributacao, looked up by entity id and year.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeTributacao;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EntidadeTributacaoRepository extends CrudRepository<EntidadeTributacao, Long> {

    /**
     * A derived query; it returns null when no row exists for that entity and year.
     */
    EntidadeTributacao findByEntidadeIdAndExercicio(@Param("entidade") Long idEntidade, @Param("exercicio") Long idExercicio);

    /**
     * Reads only the sector size column; the result is null when no row matches.
     */
    @Query("SELECT et.tamanhoSetor FROM EntidadeTributacao et WHERE et.entidade.id = :entidade AND et.exercicio = :exercicio")
    Long findTamanhoSetorByEntidadeAndExercicio(@Param("entidade") Long idEntidade, @Param("exercicio") Long idExercicio);
}
