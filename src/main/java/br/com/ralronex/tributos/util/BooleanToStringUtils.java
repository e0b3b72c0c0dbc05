/*
 * Converts between Boolean and the single-letter codes S and N.
 */
package br.com.ralronex.tributos.util;

import liquibase.util.BooleanUtils;

public final class BooleanToStringUtils {

    private static final String SIM = "S";
    private static final String NAO = "N";
    private static final Boolean TRUE = true;
    private static final Boolean FALSE = false;

    private BooleanToStringUtils() {
    }

    public static String getBooleanAsString(Boolean value) {
        return BooleanUtils.isTrue(value) ? SIM : NAO;
    }

    public static Boolean getStringAsBoolean(String value) {
        // The match ignores case, so s also yields true; any other text, or null, yields false.
        return SIM.equalsIgnoreCase(value) ? TRUE : FALSE;
    }
}
