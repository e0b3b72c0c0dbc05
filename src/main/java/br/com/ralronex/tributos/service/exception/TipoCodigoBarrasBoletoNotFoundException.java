/*
 * Unchecked exception raised when a convênio has no barcode type set; the Long constructor puts
 * the convênio number into a Portuguese message.
 */
package br.com.ralronex.tributos.service.exception;

public class TipoCodigoBarrasBoletoNotFoundException extends RuntimeException {

    public TipoCodigoBarrasBoletoNotFoundException(Long convenio) {
        // A null convenio is formatted by %d as the text "null" rather than failing.
        this(String.format("Tipo do código de barras não foi definido no convênio %d", convenio));
    }

    public TipoCodigoBarrasBoletoNotFoundException(String message) {
        super(message);
    }
}
