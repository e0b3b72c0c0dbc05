/*
 * Fetches the origin-debt rows of an installment plan that produced a given new debt, navigating
 * the composite key ParcelamentoDebitoOrigemPk.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.ParcelamentoDebitoOrigem;
import br.com.ralronex.tributos.domain.parcelamento.ParcelamentoDebitoOrigemPk;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParcelamentoDebitoOrigemRepository
        extends CrudRepository<ParcelamentoDebitoOrigem, ParcelamentoDebitoOrigemPk> {

    /**
     * Both conditions go through the embedded key's parcelamento and debitoNovo references and
     * compare only their ids, so callers pass plain numbers; a pair with no rows gives an empty
     * list.
     */
    @Query("select o from ParcelamentoDebitoOrigem o where o.id.parcelamento.id = :idParcelamento and o.id.debitoNovo.id = :idDebitoNovo")
    List<ParcelamentoDebitoOrigem> findByParcelamentoAndDebitoNovo(
            @Param("idParcelamento") Long idParcelamento,
            @Param("idDebitoNovo") Long idDebitoNovo);
}
