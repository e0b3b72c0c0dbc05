/*
 * Service type, either "L" or "M", each with a description. ENUM_VALUES backs fromValue, which
 * Jackson uses to read JSON, and getValue gives the code Jackson writes, so the letter, not the
 * constant name, is the external form.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ServicoTipo implements EnumConverter<ServicoTipo, String> {

    LC16("L", "Lei Complementar 116"),
    MUNICIPAL("M", "Municipal");

    public static final EnumValues<ServicoTipo, String> ENUM_VALUES =
            EnumUtils.getEnumValuesMap(ServicoTipo.class);

    private final String codigo;
    private final String descricao;

    private ServicoTipo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Maps "L" to LC16 and "M" to MUNICIPAL, and getValue does the reverse on output.
     */
    @JsonCreator
    public static ServicoTipo fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
