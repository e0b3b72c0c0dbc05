/*
 * Maps each interest type for this bank integration to a numeric code, with a reverse lookup by
 * code.
 */
package br.com.ralronex.tributos.enums.integracaoboleto.cresol;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoJurosCresol {
    /**
     * Here exempt is code 3, unlike the penalty enum, where it is 0.
     */
    VALOR_FIXO(1L),
    VALOR_PERCENTUAL(2L),
    ISENTO(3L);

    private Long codigo;

    /**
     * Linear scan; for example 2L gives VALOR_PERCENTUAL, and an unknown or null code returns
     * null.
     */
    public static TipoJurosCresol findByCodigo(Long codigo) {
        return Arrays.stream(values()).filter(value -> value.codigo.equals(codigo)).findFirst().orElse(null);
    }
}
