/*
 * Reduces a domain nationality to the Equifax codes, treating naturalized citizens as Brazilian
 * and any other value as foreign.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.equifax;

import br.com.ralronex.unico.client.domain.enums.PessoaNacionalidade;

import java.util.Objects;

import lombok.Getter;

@Getter
public enum PessoaNacionalidadeEquifax {

    BRASILEIRO("B", "Brasileiro"),
    ESTRANGEIRO("E", "Estrangeiro"),
    DESCONHECIDO(null, "Desconhecido");

    private final String codigo;
    private final String descricao;

    PessoaNacionalidadeEquifax(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public static PessoaNacionalidadeEquifax fromPessoaNacionalidade(PessoaNacionalidade nacionalidade) {
        // Null is checked before the switch and returns DESCONHECIDO with a null code, so the
        // switch never receives null.
        if (Objects.nonNull(nacionalidade)) {
            return switch (nacionalidade) {
                case BRASILEIRO, NATURALIZADO_BRASILEIRO -> BRASILEIRO;
                default -> ESTRANGEIRO;
            };
        }

        return DESCONHECIDO;
    }
}
