/*
 * Declares queries over CalculoCadastro rows belonging to one calculation. They find rows with
 * inconsistencies, sum result and deduction values, list rows in print-batch order and read a
 * single row's carnê status.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.enums.SituacaoGeracaoCarne;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoCadastroRepository extends CrudRepository<CalculoCadastro, Long> {

    /**
     * Keeps only registries whose inconsistencias collection holds at least one element.
     */
    @Query("select calculoCadastro " +
            "from CalculoCadastro calculoCadastro " +
            "where calculoCadastro.calculo.id = :idCalculo " +
            "and exists (select 1 from calculoCadastro.inconsistencias)")
    List<CalculoCadastro> findInconsistentesByCalculo(@Param("idCalculo") Long idCalculo);

    /**
     * coalesce makes a calculation with no results return 0 instead of null.
     */
    @Query("select coalesce(sum(cr.valor), 0) " +
            "from CalculoCadastro cc " +
            "inner join cc.resultados cr " +
            "where cc.calculo.id = :idCalculo")
    BigDecimal getTotalCalculadoByCalculo(@Param("idCalculo") Long idCalculo);

    /**
     * The inner joins leave out results that have no deductions, and the sum covers deduction
     * values, not result values.
     */
    @Query("select coalesce(sum(crd.valor), 0) " +
            "from CalculoCadastro cc " +
            "inner join cc.resultados cr " +
            "inner join cr.deducoes crd " +
            "where cc.calculo.id = :idCalculo")
    BigDecimal getTotalIsencoesByCalculo(@Param("idCalculo") Long idCalculo);

    List<CalculoCadastro> findByCalculo(Calculo calculo);

    /**
     * Registries are returned in the order of their print-batch items' ordem field, not in
     * registry order.
     */
    @Query("select calculoCadastro " +
            "from CalculoLoteImpressaoItem calculoLoteImpressaoItem " +
            "inner join calculoLoteImpressaoItem.calculoLoteImpressao calculoLoteImpressao " +
            "inner join calculoLoteImpressaoItem.calculoCadastro calculoCadastro " +
            "where calculoLoteImpressao.id = :idCalculoLoteImpressao " +
            "order by calculoLoteImpressaoItem.ordem asc")
    List<CalculoCadastro> findByLoteImpressao(@Param("idCalculoLoteImpressao") Long idCalculoLoteImpressao);

    /**
     * The parameter is bound under the name idCalculoCadastro, so the value passed is matched
     * against the CalculoCadastro id.
     */
    @Query("select situacaoCarne " +
            "from CalculoCadastro " +
            "where id = :idCalculoCadastro")
    SituacaoGeracaoCarne getSituacaoCarneById(@Param("idCalculoCadastro") Long idCalculo);
}
