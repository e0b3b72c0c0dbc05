/*
 * Immutable outcome built by comSucesso or comErro, where lancarSeErro turns a failed outcome into
 * an exception.
 */
package br.com.ralronex.tributos.record;

import br.com.ralronex.core.exception.EloValidationException;

public record ResultadoOperacao(boolean sucesso, String mensagem) {

    public static ResultadoOperacao comSucesso() {
        // Successful results carry a null message.
        return new ResultadoOperacao(true, null);
    }

    public static ResultadoOperacao comErro(String mensagem) {
        return new ResultadoOperacao(false, mensagem);
    }

    public void lancarSeErro() {
        if (!sucesso) {
            throw new EloValidationException(mensagem);
        }
    }
}
