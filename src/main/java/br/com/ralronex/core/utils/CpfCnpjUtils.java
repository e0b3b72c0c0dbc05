package br.com.ralronex.core.utils;

import java.util.Locale;

/**
 * CPF and CNPJ helpers: normalisation, check-digit validation (the CNPJ may be alphanumeric: each
 * character counts as its code minus 48, digits included) and formatting with the usual masks.
 */
public final class CpfCnpjUtils {

    private static final int[] CPF_WEIGHTS = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    private static final int[] CNPJ_WEIGHTS = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    private CpfCnpjUtils() {
    }

    /** Keeps only letters and digits, upper-cased; null stays null. */
    public static String normalizeAlphaNumeric(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    /** True for a valid CPF (11 digits) or CNPJ (14 characters), masked or not. */
    public static boolean isValidCpfCnpj(String value) {
        String normalized = normalizeAlphaNumeric(value);
        if (normalized == null) {
            return false;
        }
        if (normalized.length() == 11) {
            return isValidCpf(normalized);
        }
        return isValidCnpj(normalized);
    }

    public static boolean isValidCpf(String value) {
        String cpf = normalizeAlphaNumeric(value);
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) {
            return false;
        }
        return checkDigit(cpf, 9, CPF_WEIGHTS) == cpf.charAt(9) - '0'
            && checkDigit(cpf, 10, CPF_WEIGHTS) == cpf.charAt(10) - '0';
    }

    public static boolean isValidCnpj(String value) {
        String cnpj = normalizeAlphaNumeric(value);
        if (cnpj == null || !cnpj.matches("[A-Z0-9]{12}\\d{2}") || cnpj.chars().distinct().count() == 1) {
            return false;
        }
        return checkDigit(cnpj, 12, CNPJ_WEIGHTS) == cnpj.charAt(12) - '0'
            && checkDigit(cnpj, 13, CNPJ_WEIGHTS) == cnpj.charAt(13) - '0';
    }

    /** Module-11 check digit of the first {@code length} characters, with the weights aligned at the end. */
    private static int checkDigit(String value, int length, int[] weights) {
        int sum = 0;
        int offset = weights.length - length;
        for (int i = 0; i < length; i++) {
            sum += (value.charAt(i) - '0') * weights[offset + i];
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }

    /** 000.000.000-00 for a CPF, 00.000.000/0000-00 for a CNPJ; anything else is returned as given. */
    public static String formatCpfCnpj(String value) {
        String normalized = normalizeAlphaNumeric(value);
        if (normalized == null) {
            return null;
        }
        if (normalized.length() == 11) {
            return normalized.replaceFirst("(\\w{3})(\\w{3})(\\w{3})(\\w{2})", "$1.$2.$3-$4");
        }
        if (normalized.length() == 14) {
            return normalized.replaceFirst("(\\w{2})(\\w{3})(\\w{3})(\\w{4})(\\w{2})", "$1.$2.$3/$4-$5");
        }
        return value;
    }
}
