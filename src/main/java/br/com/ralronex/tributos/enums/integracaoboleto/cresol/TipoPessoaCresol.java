/*
 * Maps individual and legal person to the Long codes 0 and 1; there is no reverse lookup.
 */
package br.com.ralronex.tributos.enums.integracaoboleto.cresol;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoPessoaCresol {
    FISICA(0L),
    JURIDICA(1L);

    private final Long value;
}
