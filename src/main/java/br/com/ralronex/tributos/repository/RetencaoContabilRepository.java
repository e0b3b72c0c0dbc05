/*
 * Spring Data repository for RetencaoContabil entities keyed by Long, adding one JPQL lookup that
 * loads every row stored for a given launch day.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.RetencaoContabil;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface RetencaoContabilRepository extends CrudRepository<RetencaoContabil, Long> {

    /**
     * The date must match exactly, so an empty list means nothing was stored for that day.
     */
    @Query("select r from RetencaoContabil r where r.dtLancamento = :dtLancamento")
    List<RetencaoContabil> findCargaExistente(@Param(value = "dtLancamento") LocalDate dataLancamento);

}
