/*
 * Carries one role row with its module and origin, built from a JPA query tuple.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import javax.persistence.Tuple;

public record RoleEntidadeDTO(UUID id, String nome, String descricao, EnumModuloDTO modulo, String entidadeNome,
                              String origem) {

    /**
     * Reads each value by alias, so the query must select id, nome, descricao, modulo,
     * entidadeNome and origem; modulo arrives as text and is converted by EnumModuloDTO.from.
     */
    public static RoleEntidadeDTO of(Tuple t) {
        var id = t.get("id", UUID.class);
        var nome = t.get("nome", String.class);
        var descricao = t.get("descricao", String.class);
        var modulo = t.get("modulo", String.class);
        var entidadeNome = t.get("entidadeNome", String.class);
        var origem = t.get("origem", String.class);
        return new RoleEntidadeDTO(id, nome, descricao, EnumModuloDTO.from(modulo), entidadeNome, origem);
    }
}
