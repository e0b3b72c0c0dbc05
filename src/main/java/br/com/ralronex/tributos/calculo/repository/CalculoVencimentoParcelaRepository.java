/*
 * Repository for a calculation's installment due dates, which are read or deleted by calculation
 * and optionally narrowed by debt.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoVencimentoParcela;

import java.util.List;

public interface CalculoVencimentoParcelaRepository extends CrudRepository<CalculoVencimentoParcela, Long>  {

    List<CalculoVencimentoParcela> findByCalculoId(Long idCalculo);
    /**
     * Derived delete that removes every due date of the calculation.
     */
    void deleteByCalculoId(Long id);
    /**
     * Narrows the calculation's due dates to a single debt.
     */
    List<CalculoVencimentoParcela> findByCalculoIdAndDividaId(Long idCalculo, Long idDivida);
}
