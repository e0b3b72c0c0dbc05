/*
 * Negotiated-payment operations, each tagged with a one-letter type code, "D" or "B".
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum OperacoesPagamentoNegociado {
    DIVIDIR_DEBITO("D"),
    BAIXAR_DEBITO("B");

    @Getter
    private final String tipo;
}
