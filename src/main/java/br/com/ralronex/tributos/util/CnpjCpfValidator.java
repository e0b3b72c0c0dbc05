/*
 * Checks a CPF or CNPJ: null or blank input returns false at once, and any other input is
 * normalized and then validated by CpfCnpjUtils.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.utils.CpfCnpjUtils;

public class CnpjCpfValidator {

    private CnpjCpfValidator() {}

    public static Boolean isValidCnpjCpf(String cnpjCpf) {
        if (org.apache.commons.lang3.StringUtils.isBlank(cnpjCpf)) {
            return Boolean.FALSE;
        }

        return CpfCnpjUtils.isValidCpfCnpj(CpfCnpjUtils.normalizeAlphaNumeric(cnpjCpf));
    }
}
