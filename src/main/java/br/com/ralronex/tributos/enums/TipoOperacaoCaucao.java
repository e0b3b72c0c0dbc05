/*
 * Four operation types, each holding only a display label, read through the Lombok-generated
 * getDescricao.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoOperacaoCaucao {

    INCLUSAO("Inclusão"),
    LIBERACAO("Liberação"),
    REMOCAO_LIBERACAO("Remoção de Liberação"),
    EXCLUSAO("Exclusão");

    private final String descricao;
}
