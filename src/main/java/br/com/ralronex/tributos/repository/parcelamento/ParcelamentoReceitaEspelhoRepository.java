/*
 * Retrieves ParcelamentoReceitaEspelho rows for one installment plan and one new debt.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.ParcelamentoReceitaEspelho;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParcelamentoReceitaEspelhoRepository
        extends CrudRepository<ParcelamentoReceitaEspelho, Long> {

    /**
     * Here parcelamento and debitoNovo are plain associations rather than parts of a composite
     * key, and several rows can match one pair.
     */
    @Query("select e from ParcelamentoReceitaEspelho e where e.parcelamento.id = :idParcelamento and e.debitoNovo.id = :idDebitoNovo")
    List<ParcelamentoReceitaEspelho> findByParcelamentoAndDebitoNovo(
            @Param("idParcelamento") Long idParcelamento,
            @Param("idDebitoNovo") Long idDebitoNovo);
}
