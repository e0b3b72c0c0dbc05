/*
 * Two document states keyed by Long id 1 or 2, with lowercase descricao text. getValue returns the
 * id and fromValue resolves it back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SituacaoDocumento implements EnumConverter<SituacaoDocumento, Long> {
    CANCELADO(1L, "cancelado"),
    REATIVADO(2L, "reativado");

    private final Long id;
    private final String descricao;

    private static final EnumValues<SituacaoDocumento, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoDocumento.class);

    /**
     * Keyed by id, so fromValue(1L) gives CANCELADO; the descricao is never consulted.
     */
    public static SituacaoDocumento fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
