/*
 * Unchecked exception for a property registration number with no valuation; the number goes into
 * the message.
 */
package br.com.ralronex.tributos.service.impl.exception;

public class AvaliacaoNaoEncontrada extends RuntimeException {

	private static final long serialVersionUID = 7228379465123004311L;

	public AvaliacaoNaoEncontrada(final Long cadastroGeral) {
		super(String.format("Avaliação não encontrada para o cadastro imobiliário numero: %d", cadastroGeral));
	}
}
