/*
 * Unchecked exception with a fixed message: online boleto registration is allowed only for the
 * banks named in that message.
 */
package br.com.ralronex.tributos.service.exception;

public class ConvenioNaoSuportaRegistroOnlineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConvenioNaoSuportaRegistroOnlineException() {
        super("Não é possível configurar o convênio para registrar boleto online para banco que não seja 'Banco do Brasil', 'Caixa Econômica Federal', 'Sicredi', 'Sicoob', 'Bradesco','Cresol' e 'Delbank'.");
    }

}
