/*
 * Two generation modes, each holding only a display label read through the Lombok getter.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoGeracaoCertidaoAvulsaEnum {

    INDIVIDUAL("Individual"),
    SUBSTITUICAO("Substituir CDA");

    private final String descricao;
}
