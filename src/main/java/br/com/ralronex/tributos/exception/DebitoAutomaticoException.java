/*
 * Unchecked exception with message-only and message-plus-cause constructors.
 */
package br.com.ralronex.tributos.exception;

public class DebitoAutomaticoException extends RuntimeException {

	public DebitoAutomaticoException(String message) {
		super(message);
	}
	
	/**
	 * Instance method that builds and returns a new exception, leaving the receiver unchanged.
	 */
	public DebitoAutomaticoException message(String message) {
		return new DebitoAutomaticoException(message);
	}

	public DebitoAutomaticoException(String message, Throwable cause) {
		super(message, cause);
	}

}
