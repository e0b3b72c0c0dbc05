/*
 * Unchecked exception for rejected filters. Its factory inserts the offending filter text into a
 * fixed template.
 */
package br.com.ralronex.tributos.exception;

public class GenerateMultiValueFilterException extends RuntimeException {

	private static final String INVALID_FILTERS = "Filtro(s) inválido(s) %s.";

	public GenerateMultiValueFilterException(String message) {
		super(message);
	}

	/**
	 * For example, "a,b" yields "Filtro(s) inválido(s) a,b.".
	 */
	public static GenerateMultiValueFilterException invalidFilters(String filters){
		return new GenerateMultiValueFilterException(String.format(INVALID_FILTERS, filters));
	}

}
