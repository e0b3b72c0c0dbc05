/*
 * Unchecked exception with a fixed message, raised when the entity has no ITBI parameter
 * configured.
 */
package br.com.ralronex.tributos.service.exception;

public class ParametroItbiNaoEncontradoException extends RuntimeException {

    private static final long serialVersionUID = 5746051624362239238L;

    public ParametroItbiNaoEncontradoException() {
        super("Parâmetro ITBI não configurado para a entidade.");
    }
}
