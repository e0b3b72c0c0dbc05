/*
 * Unchecked exception raised when no default payment method exists; the no-argument constructor
 * supplies a fixed Portuguese message.
 */
package br.com.ralronex.tributos.service.exception;

public class FormaPagamentoPadraoNotFoundException extends RuntimeException {

    public FormaPagamentoPadraoNotFoundException(String string) {
        super(string);
    }

    public FormaPagamentoPadraoNotFoundException() {
        this("Não foi encontrada forma de pagamento padrão.");
    }
}
