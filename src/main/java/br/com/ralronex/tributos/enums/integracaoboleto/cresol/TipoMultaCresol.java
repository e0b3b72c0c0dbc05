/*
 * Maps each penalty type for this bank integration to a numeric code, with a reverse lookup by
 * code.
 */
package br.com.ralronex.tributos.enums.integracaoboleto.cresol;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoMultaCresol {
    /**
     * Exempt is code 0 here, while the interest enum uses 3.
     */
    ISENTO(0L),
    VALOR_FIXO(1L),
    VALOR_PERCENTUAL(2L);

    private Long codigo;

    /**
     * Linear scan; 1L gives VALOR_FIXO, and an unknown or null code returns null.
     */
    public static TipoMultaCresol findByCodigo(Long codigo) {
        return Arrays.stream(values()).filter(value -> value.codigo.equals(codigo)).findFirst().orElse(null);
    }
}
