/*
 * Shared BigDecimal scales; CalculoUtils.arredonda uses QUANTIDADE_CASAS_DECIMAIS by default.
 */
package br.com.ralronex.tributos.util;

public final class CalculoValoresConstants {

    public static final Integer QUANTIDADE_CASAS_DECIMAIS = 2;
    public static final Integer DEZESSEIS_CASAS_DECIMAIS = 16;

    private CalculoValoresConstants() {}
}
