/*
 * Defines two recalculation states, each with a display description, and a mapping from
 * recalculation type to state.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoRecalculoContencioso {

    SIMULACAO("Simulação"),
    DEBITO_GERADO("Débito Gerado");

    private String descricao;

    /**
     * Only GERACAO_DEBITO maps to DEBITO_GERADO. Every other type, and a null argument, yields
     * SIMULACAO, because equals is called on the constant.
     */
    public static SituacaoRecalculoContencioso fromTipoRecalculo(final TipoRecalculoContencioso tipoRecalculoContencioso) {
        if (TipoRecalculoContencioso.GERACAO_DEBITO.equals(tipoRecalculoContencioso))
            return DEBITO_GERADO;
        return SIMULACAO;
    }

}
