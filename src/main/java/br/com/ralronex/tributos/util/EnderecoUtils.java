package br.com.ralronex.tributos.util;

import static lombok.AccessLevel.PRIVATE;

import lombok.NoArgsConstructor;

@NoArgsConstructor(access = PRIVATE)
public final class EnderecoUtils {

    /**
     * Only the digit count is checked. Both 7 and 8 digits pass because a Long drops a leading
     * zero.
     */
    public static boolean isValidCep(Long cep) {
        if (cep == null) {
            return false;
        }

        int length = cep.toString().length();

        return length >= 7 && length <= 8;
    }

    /**
     * Normaliza o CEP removendo qualquer caractere não numérico e aplicando padding para garantir 8 dígitos.
     *
     * @param cep O CEP a ser normalizado.
     * @return O CEP normalizado com apenas dígitos e padding de 8 caracteres, ou null se não houver dígitos.
     */
    public static String cepSomenteDigitos(String cep) {
        if (org.apache.commons.lang3.StringUtils.isBlank(cep)) {
            return null;
        }

        String digitos = cep.replaceAll("\\D", "");
        if (digitos.isEmpty()) {
            return null;
        }

        // leftPad never shortens input, so more than 8 digits come back unchanged.
        return org.apache.commons.lang3.StringUtils.leftPad(digitos, 8, '0');
    }
}
