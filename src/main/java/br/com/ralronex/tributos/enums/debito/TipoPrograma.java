/*
 * Holds the program type, currently only one constant. JSON reads and writes it by its description
 * text rather than by its name, and it can also map a constant name to its description. Both
 * lookups scan values() and throw RecordNotFoundException when nothing matches.
 */
package br.com.ralronex.tributos.enums.debito;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoPrograma {
    LIVRO_DIVIDA_ATIVA("Livro Dívida Ativa");

    private String descricao;

    TipoPrograma(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Compares the description ignoring case, so "livro dívida ativa" yields LIVRO_DIVIDA_ATIVA; a
     * null or unknown value matches nothing and throws.
     */
    @JsonCreator
    public static TipoPrograma fromValue(String value) {
        return Arrays.stream(values())
                .filter(t -> t.descricao.equalsIgnoreCase(value))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O IdentificadorTipoPrograma '%s' não existe.", value)));
    }

    @JsonValue
    public String getDescricao() {
        return descricao;
    }

    /**
     * Matches the constant name ignoring case, so "livro_divida_ativa" returns "Livro Dívida
     * Ativa"; a name that matches nothing throws the same exception.
     */
    public static String getDescricaoEnum(String name) {
        return Arrays.stream(values())
                .filter(t -> t.name().equalsIgnoreCase(name))
                .map(TipoPrograma::getDescricao)
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O IdentificadorTipoPrograma '%s' não existe.", name)));
    }

}
