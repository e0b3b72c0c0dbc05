package br.com.ralronex.core.enumerable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Lookup table of a coded enum, from code to constant, built once per enum by
 * {@link br.com.ralronex.core.utils.EnumUtils#getEnumValuesMap(Class)}.
 */
public class EnumValues<E extends Enum<E> & EnumConverter<E, V>, V> {

    private final Class<E> enumClass;

    private final Map<V, E> byValue;

    public EnumValues(Class<E> enumClass) {
        this.enumClass = enumClass;
        Map<V, E> map = new LinkedHashMap<>();
        for (E constant : enumClass.getEnumConstants()) {
            // When two constants share a code, the first one declared is the one found.
            map.putIfAbsent(constant.getValue(), constant);
        }
        this.byValue = Collections.unmodifiableMap(map);
    }

    public Class<E> getEnumClass() {
        return enumClass;
    }

    /**
     * The constant whose code equals the given value; null for a null or unknown value.
     */
    public E getEnum(V value) {
        if (Objects.isNull(value)) {
            return null;
        }
        return byValue.get(value);
    }

    /**
     * All constants in declaration order as value/description entries. The list is a new,
     * modifiable copy on every call.
     */
    public List<EnumValue<E, V>> getListValues() {
        List<EnumValue<E, V>> result = new ArrayList<>();
        for (E constant : enumClass.getEnumConstants()) {
            result.add(EnumValue.of(constant));
        }
        return result;
    }
}
