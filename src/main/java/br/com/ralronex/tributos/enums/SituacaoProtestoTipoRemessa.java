/*
 * Remittance types; the single-letter constants R, C and D hold the full type name in value.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum SituacaoProtestoTipoRemessa {
    R("REMESSA"),
    C("CANCELAMENTO"),
    D("DESISTENCIA");

    @Getter
    private final String value;
}
