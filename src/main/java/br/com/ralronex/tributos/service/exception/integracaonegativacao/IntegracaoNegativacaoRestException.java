/*
 * REST counterpart of IntegracaoNegativacaoException, passing the chosen HTTP status to
 * RestException and keeping the company.
 */
package br.com.ralronex.tributos.service.exception.integracaonegativacao;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;

import lombok.Getter;

import org.springframework.http.HttpStatus;

public class IntegracaoNegativacaoRestException extends RestException {
	@Getter
	private final EmpresaNegativacao empresaNegativacao;

	public IntegracaoNegativacaoRestException(EmpresaNegativacao empresaNegativacao, HttpStatus httpStatus, String descricao, Throwable cause) {
		// The message uses the same "company - description" format, and a null company throws
		// NullPointerException.
		super(httpStatus, "%s - %s".formatted(empresaNegativacao.toString(), descricao), cause);
		this.empresaNegativacao = empresaNegativacao;
	}
}
