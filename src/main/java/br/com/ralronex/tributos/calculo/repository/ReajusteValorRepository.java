/*
 * Spring Data combines derived CRUD access with the custom fragment, whose implementation it
 * resolves by the Impl suffix. The JPQL query returns null when no adjustment matches the exercise
 * and status, and fails when more than one does.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.calculo.ReajusteValor;
import br.com.ralronex.tributos.domain.parcelamento.StatusReajusteValor;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ReajusteValorRepository extends CrudRepository<ReajusteValor, Long>, ReajusteValorCustomRepository {

    @Query("select rv from ReajusteValor rv where rv.exercicio = :exercicio and rv.status = :status")
    ReajusteValor findByExercicioAndStatus(@Param("exercicio") Long exercicio, @Param("status") StatusReajusteValor status);

}
