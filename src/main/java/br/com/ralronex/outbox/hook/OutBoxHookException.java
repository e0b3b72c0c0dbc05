package br.com.ralronex.outbox.hook;

/**
 * Falha de um hook executado antes do processamento de um evento do outbox; guarda a classe do hook.
 */
public class OutBoxHookException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Class<?> hook;

    public OutBoxHookException(Class<?> hook, String message) {
        super(message);
        this.hook = hook;
    }

    public Class<?> getHook() {
        return hook;
    }
}
