package br.com.ralronex.multitenant.hook;

/**
 * Falha de um hook de datasource de tenant; guarda a classe do hook que falhou.
 */
public class HookException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Class<?> hook;

	public HookException(Class<?> hook, String message) {
		super(message);
		this.hook = hook;
	}

	public HookException(Class<?> hook, String message, Throwable cause) {
		super(message, cause);
		this.hook = hook;
	}

	/**
	 * @return a classe do hook que falhou
	 */
	public Class<?> getHook() {
		return hook;
	}
}
