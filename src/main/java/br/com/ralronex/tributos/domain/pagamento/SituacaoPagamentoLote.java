/*
 * Two-state batch situation, stored and serialized as its one-letter code, with fromValue turning
 * a code back into a constant through the ENUM_VALUES lookup.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoPagamentoLote implements EnumConverter<SituacaoPagamentoLote, String> {

    ABERTO("A", "Aberto"),
    FECHADO("F", "Fechado");

    private final String codigo;
    private final String descricao;

    /**
     * Enum constants are initialized before this static field, so the lookup is built from both
     * entries.
     */
    public static final EnumValues<SituacaoPagamentoLote, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoPagamentoLote.class);

    SituacaoPagamentoLote(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson calls this to read the code ("A" or "F") from JSON.
     */
    @JsonCreator
    public static SituacaoPagamentoLote fromValue(String indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    /**
     * JSON output carries the code, so FECHADO is written as "F".
     */
    @JsonValue
    @Override
    public String getValue() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

}
