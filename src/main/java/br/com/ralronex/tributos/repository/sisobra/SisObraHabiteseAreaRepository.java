/*
 * Repository for SisObraHabiteseArea rows, adding a bulk JPQL delete that removes every area
 * belonging to any of the given habitese ids.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseArea;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SisObraHabiteseAreaRepository extends CrudRepository<SisObraHabiteseArea, Long> {

    /**
     * Runs as one bulk DELETE, so loaded SisObraHabiteseArea instances in the same persistence
     * context are not updated or removed.
     */
    @Modifying
    @Query("DELETE FROM SisObraHabiteseArea a WHERE a.idHabitese IN :ids")
    void deleteByIdHabiteseIn(@Param("ids") List<Long> idsHabitese);
}
