/*
 * Unchecked exception for payment-method settings of a debt: either no configuration exists for a
 * debt and payment-method pair, or a single-installment slip meant for web printing has a due date
 * earlier than today. Messages are built with String.format from the public templates.
 */
package br.com.ralronex.tributos.service.exception;

public class DividaFormaPagamentoException extends RuntimeException {

    public static final String DIVIDA_FORMA_PAGAMENTO_NOT_FOUND = "Não foi encontrado configuração para divida %d e forma de pagamento %d.";

    public static final String VENCIMENTO_ANTERIOR_ATUAL = "Não é possível salvar uma cota única para ser impressa " +
            "na WEB com a data de vencimento anterior a data atual. Forma de pagamento: %d";
    
    public DividaFormaPagamentoException(String string) {
        super(string);
    }

    /**
     * Formats both ids into the not-found template in debt, then payment-method order.
     */
    public DividaFormaPagamentoException(Long divida, Long formaPagamento) {
        super(String.format(DIVIDA_FORMA_PAGAMENTO_NOT_FOUND, divida, formaPagamento));
    }

    public static DividaFormaPagamentoException message(String message) {
        return new DividaFormaPagamentoException(message);
    }

    public static DividaFormaPagamentoException vencimentoAnteriorAtual(Long formaPagamento){
        return message(String.format(VENCIMENTO_ANTERIOR_ATUAL, formaPagamento));
    }
    
}
