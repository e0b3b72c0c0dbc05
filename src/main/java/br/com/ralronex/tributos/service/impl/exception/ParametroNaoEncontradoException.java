/*
 * Unchecked exception whose message appends the missing parameter's description to a fixed prefix.
 */
package br.com.ralronex.tributos.service.impl.exception;

public class ParametroNaoEncontradoException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public ParametroNaoEncontradoException(final String descricao) {
		super("Não foi encontrado cadastro para o parâmetro ".concat(descricao));
	}

}
