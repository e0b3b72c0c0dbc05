/*
 * Unchecked exception for a missing ITBI record; the Long constructor formats the sequence id into
 * a fixed not-found message.
 */
package br.com.ralronex.tributos.service.exception;

public class ImobiliarioItbiNotFound extends RuntimeException {

    private static final long serialVersionUID = -3244097564887789112L;

    public ImobiliarioItbiNotFound(String s) {
        super(s);
    }

    public ImobiliarioItbiNotFound(Long idSequencia) {
        this(String.format("Não foi encontrado Itbi com o id %d.", idSequencia));
    }
}
