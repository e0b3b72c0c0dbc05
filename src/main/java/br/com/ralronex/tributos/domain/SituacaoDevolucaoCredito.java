package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoDevolucaoCredito implements EnumConverter<SituacaoDevolucaoCredito, String> {

    AGUARDANDO("A", "Aguardando"),
    CANCELADO("C", "Cancelado"),
    INUTILIZADO("I", "Inutilizado"),
    DEVOLVIDO("D", "Devolvido");

    private final String codigo;
    private final String descricao;

    SituacaoDevolucaoCredito(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoDevolucaoCredito fromValue(String codigo) {
        // Looks up the code in ENUM_VALUES, e.g. "I" gives INUTILIZADO.
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }

    /**
     * Returns the same code as getValue, e.g. DEVOLVIDO gives "D".
     */
    public String getCodigo() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Built from the enum's values after all constants exist; fromValue depends on it.
     */
    public final static EnumValues<SituacaoDevolucaoCredito, String> ENUM_VALUES = (EnumValues) EnumUtils.getEnumValuesMap(SituacaoDevolucaoCredito.class);
}
