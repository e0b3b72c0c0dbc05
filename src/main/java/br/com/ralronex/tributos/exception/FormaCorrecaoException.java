/*
 * REST exception with factories for fixed cases: two NOT_FOUND variants, keyed either by debt,
 * entity and exercise ids or by an installment-plan id, and one BAD_REQUEST variant.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class FormaCorrecaoException extends RestException {

    public FormaCorrecaoException(HttpStatus status, String message) {
        super(status, message);
    }

    /**
     * All three ids are formatted with %d, so (7, 3, 10) names dívida 7, entidade 3 and exercício
     * 10. Any null id prints as "null".
     */
    public static FormaCorrecaoException notFound(Long idDivida, Long entidade, Long exercicio) {
        return new FormaCorrecaoException(
                HttpStatus.NOT_FOUND,
                String.format("Não foi possível encontrar uma forma de correção para a dívida %d ou para a entidade %d no exercício %d.", idDivida, entidade, exercicio)
        );
    }

    public static FormaCorrecaoException notFound(Long idParcelamento) {
        return new FormaCorrecaoException(
                HttpStatus.NOT_FOUND,
                String.format("Não foi possível encontrar uma forma de correção para o parcelamento %d", idParcelamento)
        );
    }

    /**
     * Takes no arguments because the whole message is fixed, and it is sent as 400 BAD_REQUEST.
     */
    public static FormaCorrecaoException sobreporPeriodoComIndiceUnico() {
        return new FormaCorrecaoException(
                HttpStatus.BAD_REQUEST,
                "Não é possível marcar 'sobrepor período' quando há apenas um índice."
        );
    }
}
