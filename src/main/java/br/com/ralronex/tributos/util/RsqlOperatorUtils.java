/*
 * Rewrites comparison operators in a filter string into SQL symbols by plain text replacement,
 * without parsing fields or values; SYMBOLS_TRANSLATOR holds each operator's SQL form and
 * replaceOperatorsRsqlToSql applies the replacements one after another.
 */
package br.com.ralronex.tributos.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class RsqlOperatorUtils {

    private static final String RSQL_OPERATOR_EQUALS = "==";
    private static final String RSQL_OPERATOR_NOT_EQUALS = "!=";
    private static final String RSQL_OPERATOR_LESS_THAN = "=lt=";
    private static final String RSQL_OPERATOR_LESS_THAN_OR_EQUALS = "=le=";
    private static final String RSQL_OPERATOR_GREATER_THAN = "=gt=";
    private static final String RSQL_OPERATOR_GREATER_THAN_OR_EQUALS = "=ge=";
    private static final String RSQL_OPERATOR_IN = "=in=";
    private static final String RSQL_OPERATOR_NOT_IN = "=out=";

    /**
     * Filled once in the static block and only read afterward; its keys are the operator constants
     * above.
     */
    private static final Map<String, String> SYMBOLS_TRANSLATOR = new HashMap<>();

    static {
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_EQUALS, "=");
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_NOT_EQUALS, "!=");
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_LESS_THAN, "<");
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_LESS_THAN_OR_EQUALS, "<=");
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_GREATER_THAN, ">");
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_GREATER_THAN_OR_EQUALS, ">=");
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_IN, "in");
        SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_NOT_IN, "not in");
    }

    private RsqlOperatorUtils() {
    }

    public static String replaceOperatorsRsqlToSql(String search) {
        // Blank input, including null, comes back unchanged rather than as an empty string.
        if (StringUtils.isBlank(search)) {
            return search;
        }
        // Each replace works on the previous result, so the sequence is fixed; for example
        // "nome==x;idade=gt=3" becomes "nome=x;idade>3", and the ";" separator is left as it is.
        return search.replace(RSQL_OPERATOR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_EQUALS))
                .replace(RSQL_OPERATOR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_EQUALS))
                .replace(RSQL_OPERATOR_NOT_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_NOT_EQUALS))
                .replace(RSQL_OPERATOR_LESS_THAN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_LESS_THAN))
                .replace(RSQL_OPERATOR_LESS_THAN_OR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_LESS_THAN_OR_EQUALS))
                .replace(RSQL_OPERATOR_GREATER_THAN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_GREATER_THAN))
                .replace(RSQL_OPERATOR_GREATER_THAN_OR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_GREATER_THAN_OR_EQUALS))
                .replace(RSQL_OPERATOR_IN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_IN))
                .replace(RSQL_OPERATOR_NOT_IN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_NOT_IN));
    }
}
