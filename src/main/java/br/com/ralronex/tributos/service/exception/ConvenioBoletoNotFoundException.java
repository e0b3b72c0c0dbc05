/*
 * Unchecked exception for a boleto model that has no agreement linked, with a free-text form and
 * an id form.
 */
package br.com.ralronex.tributos.service.exception;

public class ConvenioBoletoNotFoundException extends RuntimeException {
	public ConvenioBoletoNotFoundException(String message) {
		super(message);
	}
	/**
	 * The model id fills %d, and a null id prints "null".
	 */
	public ConvenioBoletoNotFoundException(Long modeloBoleto) {
		this(String.format("Não foi encontrado Convênio para o modelo de boleto %d", modeloBoleto));
	}
}
