/*
 * Per-item states, with two fixed subsets used to choose which items run again.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import java.util.List;

public enum SituacaoGeracaoEstornoParcelamentoItem {
    PENDENTE, PROCESSADO, ERRO, DESCARTADO;

    public static List<SituacaoGeracaoEstornoParcelamentoItem> getSituacoesParaReprocessar() {
        return List.of(PENDENTE, ERRO);
    }

    /**
     * Unlike the batch subset of PENDENTE and ERRO, a single item may also be retried from
     * DESCARTADO.
     */
    public static List<SituacaoGeracaoEstornoParcelamentoItem> getSituacoesReprocessaveisIndividualmente() {
        return List.of(PENDENTE, ERRO, DESCARTADO);
    }
}
