/*
 * Unchecked exception for failures while rolling over the exercício, optionally wrapping the
 * underlying cause.
 */
package br.com.ralronex.tributos.service.exception;

public class ViradaExercicioException extends RuntimeException {

	/**
	 * A fixed serial version keeps the serialized form stable across recompiles.
	 */
	private static final long serialVersionUID = 1699772963290161345L;

	public ViradaExercicioException(String message, Throwable cause) {
		super(message, cause);
	}

	public ViradaExercicioException(String message) {
		super(message);
	}

}
