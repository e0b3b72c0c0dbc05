/*
 * Lists the kinds of property use, each with a one- or two-letter code and a description. getValue
 * writes the code as the JSON value, and fromValue reads it back through ENUM_VALUES, the lookup
 * EnumUtils builds from this enum's constants. All eight codes differ, so each code belongs to one
 * constant.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoUtilizacao implements EnumConverter<TipoUtilizacao, String> {
    RESIDENCIAL("R", "Residencial"),
    COMERCIAL("C", "Comercial"),
    RESIDENCIALCOMECIAL("RC","Residencial/Comercial"),
    INDUSTRIAL("I","Industrial"),
    RURAL("RU","Rural"),
    PUBLICO("PU", "Entidade Pública"),
    RELIGIOSO("RE","Entidade Religiosa"),
    OUTROS("O", "Outros");

    private final String codigo;
    private final String descricao;

    public static final EnumValues<TipoUtilizacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoUtilizacao.class);

    TipoUtilizacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoUtilizacao fromValue(String codigo) {
        // No default is applied here, unlike TipoValidadeDocumento and TipoVinculo; whatever
        // getEnum yields for an unknown code is returned unchanged.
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
}
