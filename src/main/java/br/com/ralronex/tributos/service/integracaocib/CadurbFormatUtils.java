/*
 * Strips every non-digit character from a string and passes null through unchanged.
 */
package br.com.ralronex.tributos.service.integracaocib;

public final class CadurbFormatUtils {

	private CadurbFormatUtils() {
	}

	public static String semMascara(String valor) {
		return valor == null ? null : valor.replaceAll("\\D", "");
	}
}
