/*
 * Unchecked exception for tracking requests; tipoCadastroInvalido rejects tracking a business
 * (mobiliário) registry by anything other than contributor.
 */
package br.com.ralronex.tributos.service.exception;

public class RastreamentoException extends RuntimeException {

    private static final String TIPO_CADASTRO_INVALIDO = "Tipo de Rastreamento Inválido. Para cadastro Mobiliário, o rastreamento é somente por Contribuinte!.";
    
    public RastreamentoException(String s) {
        super(s);
    }

    public static RastreamentoException tipoCadastroInvalido() {
        return new RastreamentoException(TIPO_CADASTRO_INVALIDO);
    }
}
