/*
 * Repository for ImplantacaoSaldo entities that also exposes the JDBC queries of
 * ImplantacaoSaldoCustomRepository through the same bean.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ImplantacaoSaldoRepository extends CrudRepository<ImplantacaoSaldo, Long>, ImplantacaoSaldoCustomRepository {

    /**
     * Native query over all entities, not filtered by entity; it returns the highest control id of
     * the exercise, or 0 when the exercise has none.
     */
    @Query(value = "select coalesce( max( tci.id ), 0 )" +
            " from tcecontroleimplantacao tci " +
            " where tci.exercicio = :exercicio ", nativeQuery = true)
    Long findLastIdByExercicio(@Param("exercicio") Long exercicio);
}
