/*
 * Unchecked exception carrying only a message, with no cause and no HTTP status.
 */
package br.com.ralronex.tributos.exception;

public class DebitoParcelaTributoEmptyException extends RuntimeException {

	public DebitoParcelaTributoEmptyException(String mensagem) {
		super(mensagem);
	}
}
