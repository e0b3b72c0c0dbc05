/*
 * Lists the kinds of collection movement (payments, credits, restitutions and their reversals),
 * each with a numeric code and a display description. JSON writes a constant as its code through
 * getCodigo and reads it back through fromValue, which looks the code up in ENUM_VALUES, a map
 * built from the constants.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ArrecadacaoPorTipo implements EnumConverter<ArrecadacaoPorTipo, Long> {

    /**
     * Codes 0 to 6 are what JSON carries, so renumbering changes how existing payloads decode.
     */
    PAGAMENTOS(0L, "Pagamentos"),
    ESTORNO_PAGAMENTOS(1L, "Estorno Pagamentos"),
    REABILITACAO_ESTORNO_PAGAMENTOS(2L, "Reabilitação Estorno Pagamentos"),

    CREDITOS(3L, "Créditos"),
    ESTORNO_CREDITOS(4L, "Estorno Créditos"),

    RESTITUICAO(5L, "Restituição"),
    ESTORNO_RESTITUICAO(6L, "Estorno de Restituição");

    private final Long codigo;
    private final String descricao;

    ArrecadacaoPorTipo(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Enum static fields initialize after the constants, so the map already sees all seven values.
     */
    public static final EnumValues<ArrecadacaoPorTipo, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(ArrecadacaoPorTipo.class);

    @JsonCreator
    public static ArrecadacaoPorTipo fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonValue
    public Long getCodigo() {
        return codigo;
    }

    /**
     * Returns the same code as getCodigo, keeping the converter value and the JSON value
     * identical.
     */
    @Override
    public Long getValue() {
        return codigo;
    }

}
