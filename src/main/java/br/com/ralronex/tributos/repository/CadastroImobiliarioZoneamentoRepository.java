/*
 * Manages the zoning entries linked to an imobiliário cadastro.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioZoneamento;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CadastroImobiliarioZoneamentoRepository extends CrudRepository<CadastroImobiliarioZoneamento, Long> {

    /**
     * Fetch-joins the zoneamento so its description loads with each row, then sorts the rows by
     * that description.
     */
    @Query("select v from CadastroImobiliarioZoneamento v join fetch v.zoneamento where v.idCadastroImobiliario = :idCadastroImobiliario order by v.zoneamento.descricao")
    List<CadastroImobiliarioZoneamento> findByIdCadastroImobiliario(@Param("idCadastroImobiliario") Long cadastroImobiliario);

    /**
     * True when this cadastro already has the given zoning id linked.
     */
    boolean existsByIdCadastroImobiliarioAndZoneamentoId(Long cadastoImobiliario, Long zoneamento);

}
