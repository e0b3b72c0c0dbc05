/*
 * Unchecked exception thrown when no configuration exists for a divida and forma de pagamento
 * pair.
 */
package br.com.ralronex.tributos.service.exception;

public class DividaFormaPagamentoNotFoundException extends RuntimeException {

  public DividaFormaPagamentoNotFoundException(String message) {
    super(message);
  }

  /**
   * Builds the message from both ids; a null id is printed as "null".
   */
  public DividaFormaPagamentoNotFoundException(Long divida, Long formaPagamento) {
    this(
        String.format(
            "Não foi encontrado configuração para divida %d e forma de pagamento %d.",
            divida, formaPagamento));
  }
}
