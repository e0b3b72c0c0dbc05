/*
 * Holds per-item cancellation states, and the subset of them that is picked up again for
 * reprocessing.
 */
package br.com.ralronex.tributos.domain;

import java.util.List;

public enum SituacaoCancelamentoBoletoItem {

    PENDENTE,
    CANCELADO,
    ERRO;

    /**
     * Returns PENDENTE and ERRO and leaves out CANCELADO. The list comes from List.of, so callers
     * cannot modify it.
     */
    public static List<SituacaoCancelamentoBoletoItem> getSituacoesParaReprocessar() {
        return List.of(
                SituacaoCancelamentoBoletoItem.PENDENTE,
                SituacaoCancelamentoBoletoItem.ERRO
        );
    }
}
