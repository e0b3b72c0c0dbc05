package br.com.ralronex.core.utils;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;

/**
 * Helpers for the coded enums ({@link EnumConverter}).
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Builds the code-to-constant table of a coded enum. Call it from the enum's static
     * initializer after the constants, e.g. {@code ENUM_VALUES = EnumUtils.getEnumValuesMap(X.class)}.
     */
    public static <E extends Enum<E> & EnumConverter<E, V>, V> EnumValues<E, V> getEnumValuesMap(Class<E> enumClass) {
        return new EnumValues<>(enumClass);
    }
}
