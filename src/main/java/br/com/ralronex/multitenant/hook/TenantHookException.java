package br.com.ralronex.multitenant.hook;

/**
 * Falha não checada lançada pelo datasource do tenant quando um dos seus hooks falha.
 */
public class TenantHookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TenantHookException(String message, Throwable cause) {
		super(message, cause);
	}
}
