/*
 * Maps the condominium split state to the codes D and ND, which are its JSON form, and keeps a
 * description for display. Jackson writes getValue and reads through fromValue, which resolves the
 * code in the ENUM_VALUES lookup built from the constants.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoCondominio implements EnumConverter<SituacaoCondominio, String> {

    DESMEMBRADO("D", "Desmembrado"),
    NAODESMEMBRADO("ND", "Não Desmembrado");

    private final String codigo;
    private final String descricao;

    SituacaoCondominio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoCondominio fromValue(String codigo) {
        // Resolves a code through ENUM_VALUES, e.g. "ND" gives NAODESMEMBRADO.
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Compares codes rather than identity, which gives the same answer because each constant has
     * its own code. The result is a boxed Boolean but is never null.
     */
    public Boolean isDesmembrado() {
        return this.codigo.equals(DESMEMBRADO.codigo);
    }

    public Boolean isNaoDesmembrado() {
        return this.codigo.equals(NAODESMEMBRADO.codigo);
    }

    /**
     * Declared after the constants, so every value already exists when the lookup is built.
     */
    public final static EnumValues<SituacaoCondominio, String> ENUM_VALUES = (EnumValues) EnumUtils.getEnumValuesMap(SituacaoCondominio.class);
}
