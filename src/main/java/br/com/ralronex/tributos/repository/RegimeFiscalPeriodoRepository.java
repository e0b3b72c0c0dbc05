/*
 * Reads fiscal-regime periods by the ISS identifier of their general registration, optionally
 * narrowed by option number. The batch variant fetches the registration in the same JPQL query, so
 * reading it later needs no separate select.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RegimeFiscalPeriodoRepository extends CrudRepository<RegimeFiscalPeriodo, Long> {

    List<RegimeFiscalPeriodo> findByCadastroGeralCadastroGeralISS(Long cadastroGeralISS);

    List<RegimeFiscalPeriodo> findByCadastroGeralCadastroGeralISSAndNumeroOpcao(Long cadastroGeralISS, Long numeroOpcao);

    /**
     * JOIN FETCH loads each period's cadastroGeral together with the period, and the list is bound
     * to the IN clause.
     */
    @Query("SELECT rfp FROM RegimeFiscalPeriodo rfp JOIN FETCH rfp.cadastroGeral WHERE rfp.cadastroGeral.cadastroGeralISS IN :cadastroGeralISSList")
    List<RegimeFiscalPeriodo> findByCadastroGeralCadastroGeralISSIn(@Param("cadastroGeralISSList") List<Long> cadastroGeralISSList);
}
