/*
 * Two send outcomes keyed by Long id 1 or 2. getValue returns the id and fromValue resolves it
 * back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum StatusDocumentos implements EnumConverter<StatusDocumentos, Long> {
    /**
     * The one-letter descricao, "S" or "E", is separate from the lookup key: fromValue takes 1L or
     * 2L, not the letter.
     */
    ENVIADO_COM_SUCESSO(1L, "S"),
    ENVIADO_COM_ERRO(2L, "E");

    private final Long id;
    private final String descricao;

    private static final EnumValues<StatusDocumentos, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(StatusDocumentos.class);

    public static StatusDocumentos fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
