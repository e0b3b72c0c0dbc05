/*
 * Masks a CPF or CNPJ after normalization, choosing the format by length; blank input gives "".
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.utils.CpfCnpjUtils;

import org.apache.commons.lang3.StringUtils;

public class MaskCnpjCpf {

  private MaskCnpjCpf() {}

  public static String ocultaCnpjCpf(String cnpjCpf) {
    if(StringUtils.isBlank(cnpjCpf)) {
      return "";
    }

    String cnpjCpfNormalizado = CpfCnpjUtils.normalizeAlphaNumeric(cnpjCpf);

    // Only a normalized length of 14 counts as CNPJ. Every other length takes the CPF format, and
    // values shorter than 3 characters throw StringIndexOutOfBoundsException.
    if (cnpjCpfNormalizado.length() == 14) {
      return ocultaCnpj(cnpjCpfNormalizado);
    } else {
      return ocultaCpf(cnpjCpfNormalizado);
    }

  }

  private static String ocultaCpf(String cpf) {
    // Keeps the first 3 characters and adds 8 asterisks whatever the length, e.g. "12345678901"
    // gives "123********".
    return String.format("%s%s", cpf.substring(0, 3), "********");
  }

  private static String ocultaCnpj(String cnpj) {
    // Keeps positions 0-1 and 8-11, e.g. "11222333000181" gives "11******0001**".
    return String.format("%s%s%s%s", cnpj.substring(0, 2), "******", cnpj.substring(8, 12), "**");
  }

}
