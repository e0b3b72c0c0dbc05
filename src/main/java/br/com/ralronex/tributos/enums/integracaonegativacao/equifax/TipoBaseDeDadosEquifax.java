/*
 * Equifax database codes: 1 for individuals, 2 for companies, 3 for cheques.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.equifax;

import lombok.Getter;

@Getter
public enum TipoBaseDeDadosEquifax {

    PESSOA_FISICA(1L),
    PESSOA_JURIDICA(2L),
    CHEQUE(3L);

    private final Long codigo;

    TipoBaseDeDadosEquifax(Long codigo) {
        this.codigo = codigo;
    }
}
