/*
 * Lists the contentious status of a case, pairing each constant with a one-letter code and a
 * display label. Jackson writes the code through getValue and reads it back through fromValue,
 * which resolves it with a lookup table built by EnumUtils.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ContenciosoSituacaoContenciosoEnum implements EnumConverter<ContenciosoSituacaoContenciosoEnum, String> {
    RECURSO_ADMINISTRATIVO("R", "Recurso Administrativo"),
    SUB_JUDICE("S", "Sub Judice"),
    DIVIDA_SUSPENSA("D", "Dívida Suspensa");

    private final String indice;
    private final String descricao;
    /**
     * Static fields of an enum initialize after its constants, so this map sees every value;
     * fromValue depends on it.
     */
    public static final EnumValues<ContenciosoSituacaoContenciosoEnum, String> ENUM_VALUES = EnumUtils
            .getEnumValuesMap(ContenciosoSituacaoContenciosoEnum.class);

    ContenciosoSituacaoContenciosoEnum(String indice, String descricao) {
        this.indice = indice;
        this.descricao = descricao;
    }

    @JsonCreator
    public static ContenciosoSituacaoContenciosoEnum fromValue(String indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.indice;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }
}
