/*
 * Unchecked exception for the case where per-agreement credentials are on but none are filled in.
 */
package br.com.ralronex.tributos.service.exception;

public class ConvenioCredenciaisNaoConfiguradasException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The bank name fills the single %s. The message asks for at least one credential group, or
     * for the option to be turned off so the general parameter is used.
     */
    public ConvenioCredenciaisNaoConfiguradasException(final String banco) {
        super(String.format(
                "\"Credenciais por Convênio\" está marcado, "
                        + "mas nenhuma credencial de %s foi preenchida. "
                        + "Configure pelo menos um grupo de credenciais ou desmarque a opção para usar o parâmetro geral.",
                banco));
    }
}
