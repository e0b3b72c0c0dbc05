/*
 * Two mass-edit targets with codes 1 and 2 and labels; Lombok generates the constructor and both
 * getters.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoEdicaoEmMassa {

    IMOBILIARIO(1L
            , "Cadastro Imobiliário"),
    MOBILIARIO(2L
            , "Cadastro Mobiliário");

    private final Long codigo;
    private final String descricao;
}
