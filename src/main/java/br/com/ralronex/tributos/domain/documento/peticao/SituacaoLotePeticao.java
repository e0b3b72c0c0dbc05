/*
 * Lists the three states of a petition lot, each tied to a fixed integer code and a display text.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoLotePeticao implements EnumConverter<SituacaoLotePeticao, Integer> {

    SIMULACAO_GERADA(1, "Simulação Gerada"),
    PETICAO_GERADA(2, "Petição Gerada"),
    CANCELADO(3, "Cancelado");

    private final Integer codigo;
    private final String descricao;
    /**
     * Declared after the constants, so when this lookup table is built all three values already
     * exist.
     */
    public static final EnumValues<SituacaoLotePeticao, Integer> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoLotePeticao.class);

    SituacaoLotePeticao(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * JSON reads the integer code and maps it back through the lookup table; getValue writes the
     * same code, so 2 round-trips to PETICAO_GERADA.
     */
    @JsonCreator
    public static SituacaoLotePeticao fromValue(Integer codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Integer getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
