/*
 * Defines the tax-movement types, each with a numeric code and a display label. Two checks decide
 * whether a type is looked up among cancellations or among payments.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum TipoMovimentacaoTributo {

    ISENCAO(1L, "Isenção"),
    REMISSAO(2L, "Remissão"),
    ANISTIA(4L, "Anistia"),
    CADUCIDADE(5L, "Caducidade"),
    SUBSIDIO(7L, "Subsídio"),
    CREDITO_PRESUMIDO(7L, "Crédito Presumido");

    private final Long codigo;
    private final String descricao;

    /**
     * Returns true only for ANISTIA, ISENCAO, REMISSAO and CADUCIDADE. A null argument gives
     * false, because equals is called on the constant.
     */
    public static boolean shouldFindInCancelamento(TipoMovimentacaoTributo tipoMovimentacaoTributo) {
        return ANISTIA.equals(tipoMovimentacaoTributo) ||
               ISENCAO.equals(tipoMovimentacaoTributo) ||
               REMISSAO.equals(tipoMovimentacaoTributo) ||
               CADUCIDADE.equals(tipoMovimentacaoTributo);
    }

    /**
     * Only CREDITO_PRESUMIDO matches here, and SUBSIDIO passes neither check.
     */
    public static boolean shouldFindInPagamento(TipoMovimentacaoTributo tipoMovimentacaoTributo) {
        return CREDITO_PRESUMIDO.equals(tipoMovimentacaoTributo);
    }
}
