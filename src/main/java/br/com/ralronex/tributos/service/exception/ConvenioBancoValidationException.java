/*
 * Validation exception for bank agreements (convênios): webhook, PIX, registration entity and
 * payment-file integrations. Each static factory picks one message template and fills it through
 * private helpers that read the agreement field by field through Optional. This means a null
 * agreement, or a null field along the way, produces a fallback text instead of an exception.
 * Templates that need no data are returned as they are.
 */
package br.com.ralronex.tributos.service.exception;

import static java.util.Optional.ofNullable;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;

/**
 * Extends EloValidationException, so callers that handle that type also catch these agreement
 * errors.
 */
public class ConvenioBancoValidationException extends EloValidationException {
    /**
     * The first placeholder takes the bank description and the second takes the agreement id.
     */
    private static final String MSG_BANCO_NAO_PERMITE_WEBHOOK = "Banco %s com convênio %d não permite a utilização de webHook";
    private static final String MSG_BANCO_NAO_POSSUI_PIX = "Banco %s com convênio %d não possui PIX";
    private static final String MSG_CONVENIO_NAO_VINCULADO_MODELO_BLOQUETO = "Não existe um convênio vinculado ao modelo de bloqueto!";
    private static final String MSG_ENTIDADE_REGISTRO_OBRIGATORIA = "Necessário vincular a entidade para registro do boleto ao convênio %s!";
    private static final String MSG_WEBHOOK_NAO_ATIVO = "WebHook não está ativo para o convênio %s - %s.";
    /**
     * Has no placeholders and is returned unchanged by convenioNaoPermiteAtivarWebhook.
     */
    private static final String MSG_CONVENIO_NAO_PERMITE_ATIVAR_WEBHOOK =
            "Para ativar o WebHook, o convênio deve utilizar Pix, registrar boleto online ou ser boleto híbrido. Salve o convênio antes da ativação.";
    private static final String MSG_BANCO_IMPORTACAO_PIX_PAGO_NAO_IMPLEMENTADA = "API para importação de PIX não implementada para o banco %s !.";

    private static final String MSG_BANCO_SOLICITAR_ARQUIVO_PAGAMENTO =
            "Integração para solicitar arquivo de pagamento para o banco não implementada para o banco %s !";
    private static final String MSG_BANCO_IMPORTAR_ARQUIVO_PAGAMENTO_NAO_IMPLEMENTADA =
            "Integração para importar arquivo de pagamento para o banco CEF não implementada o banco %s !";

    public ConvenioBancoValidationException(String message) {
        super(message);
    }

    /**
     * With a null agreement the message reads "Banco N/A com convênio 0 não permite a utilização
     * de webHook".
     */
    public static ConvenioBancoValidationException bancoNaoPermiteWebHook(Convenio convenio) {
        return new ConvenioBancoValidationException(String.format(MSG_BANCO_NAO_PERMITE_WEBHOOK, getDescricaoBanco(convenio), getIdConvenio(convenio)));
    }

    public static ConvenioBancoValidationException bancoNaoPossuiPix(Convenio convenio) {
        return new ConvenioBancoValidationException(String.format(MSG_BANCO_NAO_POSSUI_PIX, getDescricaoBanco(convenio), getIdConvenio(convenio)));
    }

    public static ConvenioBancoValidationException convenioNaoVinculadoAoModeloBloqueto() {
        return new ConvenioBancoValidationException(MSG_CONVENIO_NAO_VINCULADO_MODELO_BLOQUETO);
    }

    /**
     * Uses the agreement number, not its database id, so the text shows the number people know the
     * agreement by.
     */
    public static ConvenioBancoValidationException entidadeRegistroObrigatoria(Convenio convenio) {
        return new ConvenioBancoValidationException(String.format(MSG_ENTIDADE_REGISTRO_OBRIGATORIA, getNumeroConvenio(convenio)));
    }

    /**
     * Fills the description first and the number second. A null agreement gives an empty
     * description and the number "0".
     */
    public static ConvenioBancoValidationException webhookNaoAtivo(Convenio convenio) {
        return new ConvenioBancoValidationException(String.format(MSG_WEBHOOK_NAO_ATIVO, getDescricaoConvenio(convenio), getNumeroConvenio(convenio)));
    }

    public static ConvenioBancoValidationException convenioNaoPermiteAtivarWebhook() {
        return new ConvenioBancoValidationException(MSG_CONVENIO_NAO_PERMITE_ATIVAR_WEBHOOK);
    }

    /**
     * These three integration messages take only the bank description, so the agreement id does
     * not appear.
     */
    public static ConvenioBancoValidationException bancoSemImportacaoPixPago(Convenio convenio) {
        return new ConvenioBancoValidationException(String.format(MSG_BANCO_IMPORTACAO_PIX_PAGO_NAO_IMPLEMENTADA, getDescricaoBanco(convenio)));
    }

    public static ConvenioBancoValidationException bancoSemSolicitacaoArquivoPagamento(Convenio convenio) {
        return new ConvenioBancoValidationException(String.format(MSG_BANCO_SOLICITAR_ARQUIVO_PAGAMENTO, getDescricaoBanco(convenio)));
    }

    public static ConvenioBancoValidationException bancoSemImportacaoArquivoPagamento(Convenio convenio) {
        return new ConvenioBancoValidationException(String.format(MSG_BANCO_IMPORTAR_ARQUIVO_PAGAMENTO_NAO_IMPLEMENTADA, getDescricaoBanco(convenio)));
    }

    /**
     * Returns "N/A" if the agreement, its bank or the bank description is null.
     */
    private static String getDescricaoBanco(Convenio convenio) {
        return ofNullable(convenio).map(Convenio::getBanco).map(Banco::getDescricao).orElse("N/A");
    }

    /**
     * Returns a primitive long for the %d placeholder, using 0 when the agreement or its id is
     * null.
     */
    private static long getIdConvenio(Convenio convenio) {
        return ofNullable(convenio).map(Convenio::getId).orElse(0L);
    }

    /**
     * Falls back to an empty string, so the webhook message simply leaves the description blank.
     */
    private static String getDescricaoConvenio(Convenio convenio) {
        return ofNullable(convenio).map(Convenio::getDescricao).orElse("");
    }

    /**
     * Falls back to the text "0", which matches the id fallback in how it reads.
     */
    private static String getNumeroConvenio(Convenio convenio) {
        return ofNullable(convenio).map(Convenio::getNumeroConvenio).orElse("0");
    }
}
