/*
 * CRUD for alvará area rows, plus a bulk delete that removes every area of a set of alvarás.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraArea;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SisObraAlvaraAreaRepository extends CrudRepository<SisObraAlvaraArea, Long> {

    /**
     * A bulk JPQL delete runs directly in the database without loading entities. Modifying is
     * required for a non-select query, and the call needs an active transaction.
     */
    @Modifying
    @Query("DELETE FROM SisObraAlvaraArea a WHERE a.idAlvara IN :ids")
    void deleteByIdAlvaraIn(@Param("ids") List<Long> ids);
}
