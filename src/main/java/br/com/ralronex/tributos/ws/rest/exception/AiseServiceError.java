package br.com.ralronex.tributos.ws.rest.exception;

/**
 * Exception para integração com o sistema AISE.
 */
public class AiseServiceError extends RuntimeException {

    private static final long serialVersionUID = -1994726719034573403L;

    /**
     * Carries only this fixed generic message, with no cause attached.
     */
    public AiseServiceError() {
        super("Erro inesperado no serviço.");
    }

}
