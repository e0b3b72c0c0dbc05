/*
 * Spring Data repository for ExercicioMes, whose rows are keyed by entity, year and month; its
 * JPQL queries list the months of a year or find the last closed month.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ExercicioMesId;
import br.com.ralronex.tributos.domain.exerciciomes.ExercicioMes;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ExercicioMesRepository extends CrudRepository<ExercicioMes, ExercicioMesId> {

    /**
     * Returns the highest month number with status FECHADO for the entity and year, or null when
     * no month is closed.
     */
    @Query("select max(e.id.mes) " +
            "from ExercicioMes e " +
            " where e.id.entidade = :entidade " +
            " and e.id.exercicio = :exercicio " +
            " and e.situacao = br.com.ralronex.tributos.domain.exerciciomes.SituacaoExercicioMes.FECHADO ")
    Long findUltimoMesFechadoByExercicio(@Param("entidade")Long entidade, @Param("exercicio")Long exercicio);

    /**
     * Lists every month row of the entity's year in ascending month order.
     */
    @Query("select e from ExercicioMes e " +
            " where e.id.entidade = :entidade " +
            " and e.id.exercicio = :exercicio " +
            " order by e.id.mes")
    List<ExercicioMes> findAllByEntidadeAndExercicio(@Param("entidade")Long entidade, @Param("exercicio")Long exercicio);
}
