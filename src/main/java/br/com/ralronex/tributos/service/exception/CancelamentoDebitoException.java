/*
 * Unchecked exception for a debt that cannot be cancelled. Three factory methods fill a shared
 * five-field template for the not-found, active-debt and re-installment cases, and the plain
 * constructor takes any ready-made text.
 */
package br.com.ralronex.tributos.service.exception;

public class CancelamentoDebitoException extends RuntimeException {
    /**
     * Placeholders are filled in this order: exercício, dívida, subdívida, tipo de cadastro and
     * cadastro geral. The last two are shown joined by a slash. For example, arguments 7, 3, 1, 2
     * and 250 end in "do cadastro 2/250".
     */
    private static final String DEBITO_NOTFOUND = "O Débito referente ao exercício %d, dívida %d e subdívida %d do cadastro %d/%d não foi encontrado.";
    private static final String DEBITO_CERTIDAO_DIVIDA_ATIVA = "O Débito referente ao exercício %d, dívida %d e subdívida %d do cadastro %d/%d está em dívida ativa e não pode ser cancelado.";
    private static final String DEBITO_REPARCELADO = "O Débito referente ao exercício %d, dívida %d e subdívida %d do cadastro %d/%d está reparcelado, não será possível realizar o cancelamento.";

    public CancelamentoDebitoException(String message) {
        super(message);
    }

    /**
     * The argument order must match the template: tipoCadastro comes before cadastroGeral.
     */
    public static CancelamentoDebitoException debitoCertidaoDividaAtiva(Long exercicio, Long divida, Long subDivida, Long tipoCadastro, Long cadastroGeral) {
        return new CancelamentoDebitoException(String.format(DEBITO_CERTIDAO_DIVIDA_ATIVA, exercicio, divida, subDivida, tipoCadastro, cadastroGeral));
    }

    public static CancelamentoDebitoException debitoReparcelado(Long exercicio, Long divida, Long subDivida, Long tipoCadastro, Long cadastroGeral) {
        return new CancelamentoDebitoException(String.format(DEBITO_REPARCELADO, exercicio, divida, subDivida, tipoCadastro, cadastroGeral));
    }

    public static CancelamentoDebitoException debitoNotFound(Long exercicio, Long divida, Long subDivida, Long tipoCadastro, Long cadastroGeral) {
        return new CancelamentoDebitoException(String.format(DEBITO_NOTFOUND, exercicio, divida, subDivida, tipoCadastro, cadastroGeral));
    }

}
