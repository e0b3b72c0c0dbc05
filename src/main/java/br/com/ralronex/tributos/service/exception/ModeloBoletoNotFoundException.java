/*
 * Unchecked exception for a missing slip model, carrying either a generic message or a detailed
 * one built from four lookup keys.
 */
package br.com.ralronex.tributos.service.exception;

public class ModeloBoletoNotFoundException extends RuntimeException {
    
    public static final String MODELOBOLETO_NOTFOUND = "Modelo do boleto não encontrado";
    
    public ModeloBoletoNotFoundException(String message) {
        super(message);
    }

    /**
     * Formats entity, exercise, debt and payment method in that order; each must be an integral
     * value or null for %d.
     */
    public ModeloBoletoNotFoundException(Long entidade, Long exercicio, Long divida, Long formaPagamento){
        this(String.format("Não foi encontrado Modelo Boleto para os parâmetros: entidade %d, exercicio %d, divida %d e forma de pagamento %d.", entidade, exercicio, divida, formaPagamento));
    }

    public ModeloBoletoNotFoundException(){
        this(MODELOBOLETO_NOTFOUND);
    }
}
