/*
 * Formats digit strings into masked text with Swing's MaskFormatter, choosing a postal-code mask
 * or one of two phone masks.
 */
package br.com.ralronex.orcamento.utils;

import br.com.ralronex.core.utils.StringUtils;
import lombok.SneakyThrows;

import javax.swing.text.MaskFormatter;

public final class MaskUtils {

	private static final String MASK_CEP = "##.###-###";
	private static final String MASK_PHONE = "(##) ####-####";
	private static final String MASK_CEL = "(##) #####-####";

	private static final int LENGTH_PHONE = 10;

	private MaskUtils() {

	}

	/**
	 * A null or blank mask returns the input unchanged; a value that does not fit the mask makes
	 * MaskFormatter throw ParseException, which SneakyThrows rethrows unchecked.
	 */
	@SneakyThrows
	public static String mask(String codigo, String mask) {
		if (mask == null || mask.trim().isEmpty()) {
			return codigo;
		}

		MaskFormatter maskFormatter = new MaskFormatter(mask);
		// The formatter inserts the mask's literal characters itself, so the value should not
		// contain them.
		maskFormatter.setValueContainsLiteralCharacters(false);
		return maskFormatter.valueToString(codigo);
	}

	public static String formatCep(String cep) {
		return mask(StringUtils.somenteNumeros(cep), MASK_CEP);
	}

	public static String formataCelular(String numero) {
		String numeroFormatado = StringUtils.somenteNumeros(numero);
		// More than 10 characters, for example 11, uses the five-digit cell mask; 10 or fewer use
		// the landline mask.
		if (numeroFormatado.length() > LENGTH_PHONE) {
			return mask(numeroFormatado, MASK_CEL);
		}

		return mask(numeroFormatado, MASK_PHONE);
	}
}
