/*
 * Lists the lifecycle status of a contentious case, each status with a one-letter code and a
 * label. Jackson serializes the code via getValue and deserializes it through fromValue, which
 * maps each code to a single constant. Codes must therefore stay distinct within this enum.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ContenciosoSituacaoEnum implements EnumConverter<ContenciosoSituacaoEnum, String> {
    ENCERRADO("E", "Encerrado"),
    ABERTO("A", "Aberto"),
    CANCELADO("C", "Cancelado"),
    DIVIDA_SUSPENSA("D", "Dívida Suspensa"),
    EM_SEGUNDA_INSTANCIA("S", "Em segunda instância");

    private final String indice;
    private final String descricao;
    public static final EnumValues<ContenciosoSituacaoEnum, String> ENUM_VALUES = EnumUtils
            .getEnumValuesMap(ContenciosoSituacaoEnum.class);

    ContenciosoSituacaoEnum(String indice, String descricao) {
        this.indice = indice;
        this.descricao = descricao;
    }

    @JsonCreator
    public static ContenciosoSituacaoEnum fromValue(String indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    @Override
    @JsonValue
    public String getValue() {
        // JSON carries this code rather than the constant name, so changing a letter breaks
        // previously serialized data.
        return this.indice;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

}
