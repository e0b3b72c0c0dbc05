package br.com.ralronex.tributos.util;

import java.text.Normalizer;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Text helpers of the tax module: blank checks, accent removal and the clean-ups the bank and
 * credit-bureau layouts need.
 */
public final class StringUtils {

    private static final Pattern MARCAS_DIACRITICAS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    private static final Pattern ZEROS_ESQUERDA = Pattern.compile("^0+(?!$)");

    private static final Pattern NAO_LETRA_NUMERO_ESPACO = Pattern.compile("[^A-Za-z0-9 ]");

    private static final Pattern ESPACOS_REPETIDOS = Pattern.compile(" {2,}");

    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence texto) {
        return org.apache.commons.lang3.StringUtils.isBlank(texto);
    }

    /** The text without accents (á becomes a, ç becomes c); null gives null. */
    public static String retiraAcentos(String texto) {
        if (Objects.isNull(texto)) {
            return null;
        }
        return MARCAS_DIACRITICAS.matcher(Normalizer.normalize(texto, Normalizer.Form.NFD)).replaceAll("");
    }

    /**
     * The text without its leading zeros: "000123" gives "123". A text of zeros only keeps one
     * ("000" gives "0"); null gives null.
     */
    public static String removerZerosEsquerda(String texto) {
        if (Objects.isNull(texto)) {
            return null;
        }
        return ZEROS_ESQUERDA.matcher(texto.trim()).replaceFirst("");
    }

    /**
     * Only letters, digits and single spaces: accents are removed first, every other character is
     * dropped and the result trimmed ("Rua São João, 12-A" gives "Rua Sao Joao 12A"); null gives null.
     */
    public static String somenteLetrasENumero(String texto) {
        if (Objects.isNull(texto)) {
            return null;
        }
        String semAcentos = retiraAcentos(texto);
        String somenteValidos = NAO_LETRA_NUMERO_ESPACO.matcher(semAcentos).replaceAll("");
        return ESPACOS_REPETIDOS.matcher(somenteValidos).replaceAll(" ").trim();
    }
}
