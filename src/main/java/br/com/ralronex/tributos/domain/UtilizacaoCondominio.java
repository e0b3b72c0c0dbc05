/*
 * Lists how a condominium is used (residential, commercial or both), each with a one-letter code
 * that serves as its JSON form and its converted value.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UtilizacaoCondominio implements EnumConverter<UtilizacaoCondominio, String> {
    RESIDENCIAL("R", "Residencial"),
    COMERCIAL("C", "Comercial"),
    AMBOS("A", "Ambos");

    private final String codigo;
    private final String descricao;

    /**
     * Lookup from code to constant built by EnumUtils; Java initializes the enum constants before
     * this static field, so they all exist when it is built.
     */
    public static final EnumValues<UtilizacaoCondominio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(UtilizacaoCondominio.class);

    UtilizacaoCondominio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson uses this to read a code such as "C" into COMERCIAL; what an unknown code yields
     * depends on EnumValues.getEnum.
     */
    @JsonCreator
    public static UtilizacaoCondominio fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * Written to JSON as the code, so AMBOS becomes "A".
     */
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
