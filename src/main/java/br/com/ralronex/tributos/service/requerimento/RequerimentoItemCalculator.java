/*
 * Calculates requerimento item values: quantity times unit price, clamped to the item type's
 * optional maximum and minimum. It also builds a message describing any clamp and picks a fixed or
 * informed quantity. The observation method recomputes the product and calls the clamp method, so
 * the two must keep matching limit checks.
 */
package br.com.ralronex.tributos.service.requerimento;

import br.com.ralronex.tributos.domain.TipoRequerimentoItem;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

@Component
public class RequerimentoItemCalculator {

    /**
     * Null limits are ignored, and the maximum is checked before the minimum. For example, 3 ×
     * 40.00 = 120.00 with maximum 100.00 gives 100.00; with no maximum and minimum 150.00 it gives
     * 150.00.
     */
    public BigDecimal calcularValorTotalAjustado(BigDecimal quantidade, BigDecimal valorUnitario, TipoRequerimentoItem tipoRequerimentoItem) {
        BigDecimal valorCalculado = quantidade.multiply(valorUnitario);

        if (tipoRequerimentoItem.getValorMaximo() != null && valorCalculado.compareTo(tipoRequerimentoItem.getValorMaximo()) > 0) {
            return tipoRequerimentoItem.getValorMaximo();
        } else if (tipoRequerimentoItem.getValorMinimo() != null && valorCalculado.compareTo(tipoRequerimentoItem.getValorMinimo()) < 0) {
            return tipoRequerimentoItem.getValorMinimo();
        } else {
            return valorCalculado;
        }
    }

    /**
     * Returns null when no adjustment happened; compareTo treats 120.0 and 120.00 as equal.
     * Amounts are formatted with two decimals, for example "de R$ 120.00 para R$ 100.00".
     */
    public String obterObservacaoAjuste(BigDecimal quantidade, BigDecimal valorUnitario, TipoRequerimentoItem tipoRequerimentoItem) {
        BigDecimal valorCalculado = quantidade.multiply(valorUnitario);
        BigDecimal valorAjustado = calcularValorTotalAjustado(quantidade, valorUnitario, tipoRequerimentoItem);

        if (valorCalculado.compareTo(valorAjustado) != 0) {
            if (tipoRequerimentoItem.getValorMaximo() != null && valorCalculado.compareTo(tipoRequerimentoItem.getValorMaximo()) > 0) {
                return String.format(
                        "Item '%s': Valor ajustado de R$ %.2f para R$ %.2f para respeitar limite máximo de R$ %.2f.",
                        tipoRequerimentoItem.getDescricao(), valorCalculado, valorAjustado, tipoRequerimentoItem.getValorMaximo()
                );
            } else if (tipoRequerimentoItem.getValorMinimo() != null && valorCalculado.compareTo(tipoRequerimentoItem.getValorMinimo()) < 0) {
                return String.format(
                        "Item '%s': Valor ajustado de R$ %.2f para R$ %.2f para respeitar limite mínimo de R$ %.2f.",
                        tipoRequerimentoItem.getDescricao(), valorCalculado, valorAjustado, tipoRequerimentoItem.getValorMinimo()
                );
            }
        }

        return null;
    }

    /**
     * When quantidadeFixa is TRUE, the item's configured quantity replaces the informed one; null
     * or FALSE keeps the informed quantity.
     */
    public BigDecimal obterQuantidadeUtilizada(BigDecimal quantidadeInformada, TipoRequerimentoItem tipoRequerimentoItem) {
        return Boolean.TRUE.equals(tipoRequerimentoItem.getQuantidadeFixa())
                ? tipoRequerimentoItem.getQuantidade()
                : quantidadeInformada;
    }
}
