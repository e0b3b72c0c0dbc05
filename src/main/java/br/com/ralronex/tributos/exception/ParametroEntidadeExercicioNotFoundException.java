/*
 * Unchecked exception built from a message alone. Its serialVersionUID is pinned for serialization
 * compatibility.
 */
package br.com.ralronex.tributos.exception;

public class ParametroEntidadeExercicioNotFoundException extends RuntimeException {

	private static final long serialVersionUID = -5241866098049303615L;

	public ParametroEntidadeExercicioNotFoundException(String mensagem) {
		super(mensagem);
	}
}
