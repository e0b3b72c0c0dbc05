/*
 * Lists the reasons for a discount or deduction, keyed by Long codes 1 to 4 with descriptions.
 * Jackson writes the numeric code, and fromValue maps a code back to its constant through a table
 * built from the enum class.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoMotivoDesconto implements EnumConverter<TipoMotivoDesconto, Long> {
    RENUNCIA(1L, "Renúncia"),
    DESCONTO(2L, "Desconto"),
    RESTITUICAO(3L, "Restituição"),
    OUTRASDEDUCOES(4L, "Outras Deduções");

    /**
     * Public lookup table, filled once at class initialisation after the four constants exist.
     */
    public static final EnumValues<TipoMotivoDesconto, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoMotivoDesconto.class);
    private final Long codigo;
    private final String descricao;

    TipoMotivoDesconto(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    @JsonValue
    @Override
    public Long getValue() {
        return this.codigo;
    }

    @JsonCreator
    public static TipoMotivoDesconto fromValue(Long codigoTipoMotivoDesconto) {
        // For example, 3L resolves to RESTITUICAO. Results for unknown codes or null come from
        // getEnum.
        return ENUM_VALUES.getEnum(codigoTipoMotivoDesconto);
    }
}
