/*
 * Lists the kinds of field, each with a display description. The converter value is the constant
 * name, not the description, and fromValue maps that name back to a constant.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.stream.Stream;

import lombok.Getter;

@Getter
public enum TipoCampo implements EnumConverter<TipoCampo, String> {
    TEXTO("Texto"),
    INTEIRO("Inteiro"),
    DECIMAL("Decimal"),
    DATA("Data"),
    BOOLEANO("Booleano"),
    MULTIPLA_ESCOLHA("Múltipla Escolha"),
    AUTOCOMPLETE("Autocomplete");

    private final String descricao;

    TipoCampo(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Matches on the name: fromValue("DATA") gives DATA, while fromValue("Data") or null gives
     * null.
     */
    public static TipoCampo fromValue(String value) {
        return Stream.of(TipoCampo.values())
                .filter(t -> t.getValue().equals(value))
                .findFirst()
                .orElse(null);
    }

    /**
     * The converter stores the constant name, so renaming a constant breaks existing stored
     * values.
     */
    @Override
    public String getValue() {
        return this.name();
    }

}
