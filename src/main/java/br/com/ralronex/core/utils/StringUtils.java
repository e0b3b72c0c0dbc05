package br.com.ralronex.core.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** The digits of the text only; null gives null. */
    public static String somenteNumeros(String value) {
        return value == null ? null : value.replaceAll("\\D", "");
    }
}
