/*
 * Lists six debt status values with numeric codes 0 to 5 and short display labels, and converts
 * them to and from JSON by code through the shared EnumConverter lookup.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TipoSituacaoDebitoFintel implements EnumConverter<TipoSituacaoDebitoFintel, Long> {

    VAZIO(0L, ""),
    OK(1L, "OK"),
    POSITIVA_NEGATIVA(2L, "Pos/Neg"),
    ISS_VENCIDO(3L, "Iss Vencido"),
    OCORRENCIA(4L, "Ocorrencia"),
    /**
     * Its label is the dash string " -- " rather than words, which is what getDescricao shows for
     * this state.
     */
    URL_NAO_CONFIGURADA(5L, " -- ");

    private final Long codigo;
    private final String descricao;
    public static final EnumValues<TipoSituacaoDebitoFintel, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoSituacaoDebitoFintel.class);

    @Override
    @JsonValue
    public Long getValue() {
        // JSON carries only the code, so ISS_VENCIDO is written as 3.
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonCreator
    public static TipoSituacaoDebitoFintel fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }
}
