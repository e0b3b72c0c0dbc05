/*
 * Converts text to Long or BigDecimal, returning null instead of throwing when the text is blank
 * or not a valid number, and logging a warning for the invalid non-blank case.
 */
package br.com.ralronex.tributos.util;

import java.math.BigDecimal;

import lombok.extern.slf4j.Slf4j;

import org.openl.util.StringUtils;

@Slf4j
public final class ParseUtils {

    private ParseUtils() {
    }

    public static Long parseLong(String value) {
        if (!StringUtils.isNotBlank(value)) {
            return null;
        }
        try {
            // No trimming is done, so "12 " or "1.5" fails here and yields null.
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            log.warn("Valor inválido para conversão em Long: '{}'", value);
            return null;
        }
    }

    public static BigDecimal parseBigDecimal(String value) {
        if (!StringUtils.isNotBlank(value)) {
            return null;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            log.warn("Valor inválido para conversão em BigDecimal: '{}'", value);
            return null;
        }
    }

}
