/*
 * Builds validation exceptions for a PIX integration from fixed Portuguese messages. The static
 * factories return a new exception instead of throwing it, so the caller decides when to throw.
 * Only existemViolations throws by itself, and only when its violation list is non-empty. Messages
 * with a placeholder are filled by String.format from the factory's argument, such as the convenio
 * description or a barcode length.
 */
package br.com.ralronex.tributos.exception.integracao.boleto.cef;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.validation.EloViolation;
import br.com.ralronex.tributos.domain.Convenio;

import java.util.List;

public class CefValidationException extends EloValidationException {

    private static final String MSG_PESSOA_OBRIGATORIA            = "Pessoa do boleto é obrigatória para integração PIX CEF";
    private static final String MSG_DATA_VENCIMENTO_OBRIGATORIA   = "Data de vencimento do boleto deve ser informada para geração do PIX CEF";
    private static final String MSG_SEM_CONVENIO_MODELO_BLOQUETO  = "Não existe um convênio vinculado ao modelo de bloqueto!";
    private static final String MSG_CHAVE_PIX_OBRIGATORIA         = "Chave PIX do convênio %s é obrigatória para integração PIX CEF.";
    private static final String MSG_CODIGO_BARRAS_OBRIGATORIA     = "Código de barras do boleto é obrigatório para integração PIX CEF.";
    /**
     * The expected 44 is fixed in the text; only the received length fills %d.
     */
    private static final String MSG_CODIGO_BARRAS_TAMANHO_INVALIDO =
      "Código de barras inválido para PIX CEF: esperado 44 dígitos (FEBRABAN), recebido %d";
    private static final String MSG_VALOR_BLOQUETO_INVALIDO       = "Valor original do boleto deve ser maior que 0.00 para integração PIX CEF.";
    private static final String MSG_BEAN_VALIDATION_PIX_CEF       = "Existem campos que devem ser preenchidos para integração PIX CEF";

    public CefValidationException(String message) {
        super(message);
    }

    public CefValidationException(String message, List<EloViolation> violations) {
        super(message, violations);
    }

    public static CefValidationException pessoaObrigatoria() {
        return new CefValidationException(String.format(MSG_PESSOA_OBRIGATORIA));
    }

    public static CefValidationException dataVencimentoObrigatoria() {
        return new CefValidationException(String.format(MSG_DATA_VENCIMENTO_OBRIGATORIA));
    }

    /**
     * Picks one of two messages: a null convenio means no convenio is linked to the bloqueto
     * model, otherwise the message names the convenio by its description.
     */
    public static CefValidationException chavePixObrigatoria(Convenio convenio) {
        if (convenio == null) {
            return new CefValidationException(MSG_SEM_CONVENIO_MODELO_BLOQUETO);
        }
        return new CefValidationException(String.format(MSG_CHAVE_PIX_OBRIGATORIA, convenio.getDescricao()));
    }

    public static CefValidationException codigoBarrasObrigatorio() {
        return new CefValidationException(MSG_CODIGO_BARRAS_OBRIGATORIA);
    }

    /**
     * The received length is the only argument, so codigoBarrasTamanhoInvalido(43) reports 44
     * expected and 43 received.
     */
    public static CefValidationException codigoBarrasTamanhoInvalido(int qtdCodigoBarras) {
        return new CefValidationException(String.format(MSG_CODIGO_BARRAS_TAMANHO_INVALIDO, qtdCodigoBarras));
    }

    public static CefValidationException valorBloquetoInvalido() {
        return new CefValidationException(MSG_VALOR_BLOQUETO_INVALIDO);
    }

    /**
     * Throws instead of returning, with the whole violation list attached; an empty list returns
     * normally, and a null list fails at isEmpty with a NullPointerException.
     */
    public static void existemViolations(List<EloViolation> violations) {
        if (!violations.isEmpty()) {
            throw new CefValidationException(MSG_BEAN_VALIDATION_PIX_CEF, violations);
        }
    }
}
