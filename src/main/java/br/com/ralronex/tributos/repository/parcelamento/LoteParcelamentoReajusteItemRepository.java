/*
 * Checks whether an installment contract has already received a given adjustment percentage in a
 * given year.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajusteItem;

import java.math.BigDecimal;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface LoteParcelamentoReajusteItemRepository extends CrudRepository<LoteParcelamentoReajusteItem, Long> {

    @Query(value = "select (count(item) > 0) from LoteParcelamentoReajusteItem item\n" +
            "  join AtualizacaoMonetaria am on am.loteParcelamentoReajuste = item.loteParcelamentoReajuste\n" +
            "where item.parcelamento.id = :idContrato\n" +
            "  and item.valorPercentAplicado = :valorPercentualAjuste\n" +
            "  and item.ano = :ano\n" +
            "  and item.situacaoReajusteParcelamentoLote = 'SUCCESS'\n" +
            "  and am.estornado = false\n")
    Boolean hasReajusteParaContrato(Long idContrato, BigDecimal valorPercentualAjuste, Long ano);

}
