/*
 * Totals a list of per-type summary items, with one getter for each kind of amount that adds that
 * amount across all items.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ArrecadacaoPorTipoResumoDTO {
    /**
     * Starts empty, so every total is zero until items are added.
     */
    private List<ArrecadacaoPorTipoResumoItemDTO> itens = new ArrayList<>();

    /**
     * Adds the items' amounts starting from BigDecimal.ZERO, so totals of 10.50 and 4.25 give
     * 14.75. Each item must have valores and the amount set, because nulls are not skipped.
     */
    public BigDecimal getValorTotal() {
        return itens.stream().map(ArrecadacaoPorTipoResumoItemDTO::getValores).map(ArrecadacaoResumoValoresDTO::getValorTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorPrincipal() {
        return itens.stream().map(ArrecadacaoPorTipoResumoItemDTO::getValores).map(ArrecadacaoResumoValoresDTO::getValorPrincipal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorJuros() {
        return itens.stream().map(ArrecadacaoPorTipoResumoItemDTO::getValores).map(ArrecadacaoResumoValoresDTO::getValorJuros).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorMulta() {
        return itens.stream().map(ArrecadacaoPorTipoResumoItemDTO::getValores).map(ArrecadacaoResumoValoresDTO::getValorMulta).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorCorrecao() {
        return itens.stream().map(ArrecadacaoPorTipoResumoItemDTO::getValores).map(ArrecadacaoResumoValoresDTO::getValorCorrecao).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorDesconto() {
        return itens.stream().map(ArrecadacaoPorTipoResumoItemDTO::getValores).map(ArrecadacaoResumoValoresDTO::getValorDesconto).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

}
