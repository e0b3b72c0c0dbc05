package br.com.ralronex.core.utils;

/**
 * Number parsing helpers.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** The number in the text (surrounding blanks ignored), or null when the text is not a whole number. */
    public static Long toLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
