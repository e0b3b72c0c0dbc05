/*
 * Lists three service versions. Jackson writes each as its dotted version string, so
 * VERSION_ONE_DOT_TWO is written as "1.2".
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum VersaoServico implements EnumConverter<VersaoServico, String> {

    VERSION_ONE_DOT_ZERO("1.0"),
    VERSION_ONE_DOT_TWO("1.2"),
    VERSION_THREE_DOT_TWO("3.2");

    @Getter
    private final String descricao;

    /**
     * Unlike the other String enums here, descricao differs from the constant name, so name()
     * cannot stand in for this value.
     */
    @Override
    @JsonValue
    public String getValue() {
        return descricao;
    }
}
