/*
 * Unchecked exception for a correction index that cannot be found; its message carries the
 * requested id.
 */
package br.com.ralronex.tributos.service.acrescimo.exception;

public class IndiceCorrecaoNotFoundException extends RuntimeException {
    public IndiceCorrecaoNotFoundException(final Long idInflator) {
        super(String.format("Não foi possível encontrar índice de correção com o id %d", idInflator));
    }
}
