/*
 * Unchecked exception for a debt not found, either with free text or with a message built from its
 * id.
 */
package br.com.ralronex.tributos.service.exception;

public class DebitoNotFoundException extends RuntimeException {
	public DebitoNotFoundException(String message) {
		super(message);
	}
	public DebitoNotFoundException(Long idDebito) {
		this(String.format("Não foi encontrado débito com id %d.", idDebito));
	}
}
