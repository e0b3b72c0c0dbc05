/*
 * Unchecked exception for a user that cannot be found; the no-argument form leaves the message
 * null.
 */
package br.com.ralronex.tributos.service.exception;

public class UserNotFoundException extends RuntimeException {

	public UserNotFoundException() {

	}

	public UserNotFoundException(String message) {
		super(message);
	}

}
