/*
 * Unchecked exception with a fixed message saying the authentication service could not be used.
 */
package br.com.ralronex.tributos.service.exception;

public class AiseLoginException extends RuntimeException {

    private static final long serialVersionUID = 5637348768314168654L;

    public AiseLoginException() {
        super("Não foi possível utilizar o serviço de autenticação");
    }

}
