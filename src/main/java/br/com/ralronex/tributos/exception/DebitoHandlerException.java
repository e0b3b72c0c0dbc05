/*
 * Unchecked exception whose only constructor takes a message and a causing Exception.
 */
package br.com.ralronex.tributos.exception;

public class DebitoHandlerException extends RuntimeException {

	public DebitoHandlerException(String message, Exception e) {
		super(message, e);
	}
	
}
