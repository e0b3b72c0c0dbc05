/*
 * Throws EloValidationException with the caller's message when the value is null, and otherwise
 * returns it so the check can be used inline.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;

public final class EloRequireNonNull {

    private EloRequireNonNull() {}

    public static <T> T eloRequireNonNull(T obj, String message) {
        if (obj == null) throw new EloValidationException(message);
        return obj;
    }
}
