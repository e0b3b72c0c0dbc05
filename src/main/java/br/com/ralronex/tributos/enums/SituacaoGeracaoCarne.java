/*
 * Carnê generation states (generated, error, pending), each with a display label.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum SituacaoGeracaoCarne {
    GERADO("Gerado"),
    ERRO("Erro"),
    PENDENTE("Pendente");

    @Getter
    private final String descricao;
}
