package br.com.ralronex.orcamento.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Formats accounting codes of the budget; an expense nature (natureza de despesa) code has six
 * levels: economic category, group, application modality, element, unfolding and sub-unfolding,
 * e.g. "339039010000" becomes "3.3.90.39.01.00".
 */
public final class FormatterContabil {

    private static final String MASK_NATUREZA_DESPESA = "#.#.##.##.##.##";
    private static final int DIGITOS_NATUREZA_DESPESA = 12;
    private static final String SEPARADOR = ".";

    private static final FormatterContabil INSTANCE = new FormatterContabil();

    private FormatterContabil() {
    }

    public static FormatterContabil getInstance() {
        return INSTANCE;
    }

    /**
     * Applies the six-level mask to the digits of the code, padding missing trailing levels with
     * zeros ("33903901" gives "3.3.90.39.01.00"). Null or blank codes are returned unchanged.
     */
    public String naturezaDespesa(String codigo) {
        if (Objects.isNull(codigo) || codigo.isBlank()) {
            return codigo;
        }
        String digitos = codigo.replaceAll("\\D", "");
        if (digitos.length() > DIGITOS_NATUREZA_DESPESA) {
            digitos = digitos.substring(0, DIGITOS_NATUREZA_DESPESA);
        }
        StringBuilder completo = new StringBuilder(digitos);
        while (completo.length() < DIGITOS_NATUREZA_DESPESA) {
            completo.append('0');
        }
        return MaskUtils.mask(completo.toString(), MASK_NATUREZA_DESPESA);
    }

    /**
     * The formatted code without its trailing all-zero levels ("3.3.90.39.00.00" gives
     * "3.3.90.39"); the first level always stays. Null or blank codes are returned unchanged.
     */
    public String despesaWithoutZeros(String codigo) {
        String formatado = naturezaDespesa(codigo);
        if (Objects.isNull(formatado) || formatado.isBlank()) {
            return formatado;
        }
        List<String> niveis = new ArrayList<>(Arrays.asList(formatado.split("\\.")));
        while (niveis.size() > 1 && niveis.get(niveis.size() - 1).chars().allMatch(c -> c == '0')) {
            niveis.remove(niveis.size() - 1);
        }
        return String.join(SEPARADOR, niveis);
    }
}
