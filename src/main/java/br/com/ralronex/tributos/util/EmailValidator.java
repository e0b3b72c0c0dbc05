package br.com.ralronex.tributos.util;

import java.util.regex.Pattern;

/**
 * Checks the form of e-mail addresses before they are sent to banks and credit bureaus, which
 * reject malformed ones: local part, one "@", and a domain with at least one dot and a top-level
 * name of two or more letters.
 */
public final class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]+@[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?"
                    + "(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    private EmailValidator() {
    }

    /** True for a well-formed address (surrounding blanks ignored); null or blank is not valid. */
    public static boolean isEmailValido(String email) {
        return email != null && !email.isBlank() && EMAIL.matcher(email.trim()).matches();
    }
}
