/*
 * Unchecked exception for a missing lot. The Long constructor quotes the id in a fixed text, so 5
 * gives '5'.
 */
package br.com.ralronex.tributos.exception;

public class LoteParcelamentoReajusteNotFoundException extends RuntimeException{

    public LoteParcelamentoReajusteNotFoundException(String message) {
        super(message);
    }

    public LoteParcelamentoReajusteNotFoundException(Long id) {
        this(String.format("Não foi possível encontrar o lote de reajuste de parcelamento com o id '%s'.", id));
    }
}
