/*
 * Debt payment situations: normal, reversed, returned, or partially returned, each with a label.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum SituacaoPagamentoDebitoEnum {
    NORMAL("Normal"),
    ESTORNADO("Estornado"),
    DEVOLVIDO("Devolvido"),
    DEVOLVIDOPARCIAL("Devolvido Parcial");

    @Getter
    private final String descricao;
}
