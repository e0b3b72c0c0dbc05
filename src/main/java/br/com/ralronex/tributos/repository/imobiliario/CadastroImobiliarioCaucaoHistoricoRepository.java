/*
 * Pages through the history rows of a single caução, with the newest operations first.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucaoHistorico;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CadastroImobiliarioCaucaoHistoricoRepository extends CrudRepository<CadastroImobiliarioCaucaoHistorico, Long> {


    /**
     * Filters on the id of the linked caucao and sorts by dataOperacao descending in the query
     * itself, so the first page holds the latest operations and the Pageable supplies the page
     * number and size.
     */
    @Query("SELECT h FROM CadastroImobiliarioCaucaoHistorico h WHERE h.caucao.id = :caucaoId ORDER BY h.dataOperacao DESC")
    Page<CadastroImobiliarioCaucaoHistorico> findByCaucaoId( @Param("caucaoId") Long caucaoId, Pageable pageable);
}
