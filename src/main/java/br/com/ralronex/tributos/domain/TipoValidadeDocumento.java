/*
 * Lists how a document's validity is set: by document type, by purpose, or not at all, each with a
 * one-letter code that is its JSON value. fromValue looks the code up in ENUM_VALUES and falls
 * back to NAO_POSSUI.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Optional;

public enum TipoValidadeDocumento implements EnumConverter<TipoValidadeDocumento, String> {
    POR_TIPO_DOCUMENTO("T", "Global por tipo documento"),
    POR_FINALIDADE("F", "Por finalidade"),
    NAO_POSSUI("N", "Não possui");

    public static final EnumValues<TipoValidadeDocumento, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoValidadeDocumento.class);

    private final String codigo;
    private final String descricao;

    TipoValidadeDocumento(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoValidadeDocumento fromValue(String value) {
        // When the lookup yields null, for example for an unmatched code, the result is
        // NAO_POSSUI, so this method never returns null.
        return Optional.ofNullable(ENUM_VALUES.getEnum(value)).orElse(NAO_POSSUI);
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }
}
