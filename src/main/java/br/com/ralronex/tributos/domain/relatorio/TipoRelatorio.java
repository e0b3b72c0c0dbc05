/*
 * Report type, either system or user, each with a one-letter code returned by getValue and a
 * display description. There are three lookups: fromValue goes through the EnumValues map built
 * from this enum, fromTipo scans the codes ignoring case, and fromInteger maps 0 and 1 in
 * declaration order.
 */
package br.com.ralronex.tributos.domain.relatorio;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.Getter;

public enum TipoRelatorio implements EnumConverter<TipoRelatorio, String> {
    SISTEMA("S", "Sistema"),
    USUARIO("U", "Usuário");

    @Getter
    private final String tipo;
    private final String descricao;

    private static final EnumValues<TipoRelatorio, String> VALUES = EnumUtils.getEnumValuesMap(TipoRelatorio.class);

    TipoRelatorio(String tipo, String descricao) {
        this.tipo = tipo;
        this.descricao = descricao;
    }

    public static TipoRelatorio fromValue(final String value) {
        return VALUES.getEnum(value);
    }

    /**
     * Returns null when nothing matches; for example "u" yields USUARIO and "X" yields null. A
     * null argument also yields null, since equalsIgnoreCase(null) is false.
     */
    public static TipoRelatorio fromTipo(final String tipo) {
        for (TipoRelatorio tipoRelatorio : values()) {
            if (tipoRelatorio.tipo.equalsIgnoreCase(tipo)) {
                return tipoRelatorio;
            }
        }
        return null;
    }

    /**
     * Any number other than 0 or 1 throws IllegalArgumentException, for example 2. A null value
     * throws NullPointerException when the switch unboxes it.
     */
    public static TipoRelatorio fromInteger(final Integer value) {
        switch (value) {
            case 0:
                return SISTEMA;
            case 1:
                return USUARIO;
            default:
                throw new IllegalArgumentException("Valor inválido para TipoRelatorio: " + value);
        }
    }

    @Override
    public String getValue() {
        return tipo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
