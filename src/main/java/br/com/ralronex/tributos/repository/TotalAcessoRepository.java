/*
 * Repository for AcessoDiarioPortalContribuinte records, adding the sum of totalAcessos over all
 * rows and a lookup of the record for one date.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.AcessoDiarioPortalContribuinte;

import java.time.LocalDate;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TotalAcessoRepository extends CrudRepository<AcessoDiarioPortalContribuinte, Long> {

    /**
     * SUM over no rows yields null, so the returned Long can be null on an empty table.
     */
    @Query("SELECT SUM(totalAcessos) FROM AcessoDiarioPortalContribuinte")
    Long getTodosAcessos();

    AcessoDiarioPortalContribuinte findByData(LocalDate data);

}
