/*
 * Declares Spring Data queries for CalculoAvaliacao records, looked up by entity and tax year or
 * by tax year alone.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoAvaliacaoRepository extends CrudRepository<CalculoAvaliacao, Long> {

    /**
     * Spring Data returns an empty Optional when no row matches; if more than one row matches, the
     * single-result query fails.
     */
    @Query("select ca from CalculoAvaliacao  ca where ca.entidade = :entidade and ca.exercicio = :exercicio")
    Optional<CalculoAvaliacao> findByEntidadeAndExercicio(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio);

    /**
     * These are derived queries: Spring Data builds the query from the method name on the
     * exercicio property.
     */
    List<CalculoAvaliacao> findAllByExercicio(Long exercicio);
    boolean existsByExercicio(Long exercicio);
}
