/*
 * Unchecked exception carrying only a message, with no cause or HTTP status.
 */
package br.com.ralronex.tributos.exception;

public class TokenImpressaoInvalidoException extends RuntimeException {

	public TokenImpressaoInvalidoException(String message) {
		super(message);
	}
}
