/*
 * Lists the operation types of a request, each with a description, and maps a description back to
 * its constant.
 */
package br.com.ralronex.tributos.enums.supersimples;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoOperacaoSuperSimplesSolicitacao {
    INICIAL("Inicial"),
    COMPLEMENTAR("Complementar"),
    EXCLUSAO("Exclusao");

    private final String descricao;

    /**
     * The match is exact and case-sensitive; null or unknown text returns null.
     */
    public static TipoOperacaoSuperSimplesSolicitacao fromDescricao(String value) {
        return Stream.of(TipoOperacaoSuperSimplesSolicitacao.values())
            .filter(t -> t.getDescricao().equals(value))
            .findFirst()
            .orElse(null);
    }
}
