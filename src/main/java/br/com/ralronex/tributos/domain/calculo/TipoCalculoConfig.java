/*
 * Lists how a calculation configuration is grouped, general or by segment, and converts each
 * constant to and from its string code.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

/**
 * Enumeração para o tipo de agrupamento da configuração do cálculo
 */
@Getter
public enum TipoCalculoConfig implements EnumConverter<TipoCalculoConfig, String> {
    GERAL("GERAL", "Geral"),
    SEGMENTO("SEGMENTO", "Segmento");

    private final String codigo;
    private final String descricao;

    /**
     * Built once from the constants, which Java initializes before this static field, and used by
     * fromValue to resolve a code.
     */
    public static final EnumValues<TipoCalculoConfig, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoCalculoConfig.class);

    TipoCalculoConfig(String codigo, String label) {
        this.codigo = codigo;
        this.descricao = label;
    }

    /**
     * Jackson uses this to read a code back into a constant, pairing with getValue for writing.
     */
    @JsonCreator
    public static TipoCalculoConfig fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public String getValue() {
        return this.codigo;
    }
}
