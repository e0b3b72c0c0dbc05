package br.com.ralronex.core.utils;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Comparators built from field names.
 */
public final class Comparators {

    private Comparators() {
    }

    /** Orders objects of the class by the natural order of the named field (nulls first). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Comparator<T> comparingField(Class<T> type, String fieldName) {
        Field field = org.springframework.util.ReflectionUtils.findField(type, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Campo " + fieldName + " não existe em " + type.getName());
        }
        org.springframework.util.ReflectionUtils.makeAccessible(field);
        return Comparator.nullsFirst(Comparator.comparing(
            (T o) -> (Comparable) org.springframework.util.ReflectionUtils.getField(field, o),
            Comparator.nullsFirst(Comparator.naturalOrder())));
    }
}
