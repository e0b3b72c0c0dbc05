/*
 * Unchecked exception for a special fine rule lacking a valid calculation period.
 */
package br.com.ralronex.tributos.service.acrescimo.exception;

public class InvalidPeriodoMultaEspecialException extends RuntimeException {
    public InvalidPeriodoMultaEspecialException(String message) {
        super(message);
    }
}
