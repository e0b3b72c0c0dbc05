/*
 * Unchecked exception tied to a negativação company, whose message prefixes the description with
 * that company, for example company X and description "timeout" give "X - timeout"; Lombok
 * generates getEmpresaNegativacao.
 */
package br.com.ralronex.tributos.service.exception.integracaonegativacao;

import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;

import lombok.Getter;

@Getter
public class IntegracaoNegativacaoException extends RuntimeException {

	private final EmpresaNegativacao empresaNegativacao;

	public IntegracaoNegativacaoException(EmpresaNegativacao empresaNegativacao, String descricao, Throwable cause) {
		// toString is called explicitly, so a null company throws NullPointerException instead of
		// printing "null".
		super("%s - %s".formatted(empresaNegativacao.toString(), descricao), cause);
		this.empresaNegativacao = empresaNegativacao;
	}

	public IntegracaoNegativacaoException(EmpresaNegativacao empresaNegativacao, String descricao) {
		super("%s - %s".formatted(empresaNegativacao.toString(), descricao));
		this.empresaNegativacao = empresaNegativacao;
	}

	/**
	 * No company is known on this path, so the getter returns null and the message is the
	 * description unchanged.
	 */
	public IntegracaoNegativacaoException(String descricao, Throwable cause) {
		super(descricao, cause);
		this.empresaNegativacao = null;
	}
}
