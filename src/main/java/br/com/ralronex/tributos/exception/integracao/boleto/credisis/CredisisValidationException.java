/*
 * Builds validation exceptions for a boleto registration integration, covering a missing or
 * malformed title response, missing boleto data before sending, and cancellation preconditions.
 * Every factory returns a new exception instead of throwing it, so the caller throws at the point
 * of failure. Fixed lengths and the bank prefix live in constants and are formatted into the
 * message next to the value the caller received, so changing an expected size means updating the
 * constant the message uses.
 */
package br.com.ralronex.tributos.exception.integracao.boleto.credisis;

import br.com.ralronex.core.exception.EloValidationException;

public class CredisisValidationException extends EloValidationException {

    /**
     * Expected sizes shown in the messages; the factories do not measure anything themselves and
     * only report the received count passed in.
     */
    private static final int TAMANHO_LINHA_DIGITAVEL = 47;
    private static final int TAMANHO_CODIGO_BARRAS = 44;
    /**
     * Bank code 097 followed by currency digit 9, as the prefix message spells out; both constants
     * feed only that message.
     */
    private static final String PREFIXO_CODIGO_BARRAS = "0979";
    private static final String CODIGO_BANCO = "097";

    private static final String MSG_TITULO_NAO_RETORNADO = "Credisis não retornou dados do título registrado.";
    private static final String MSG_RESPOSTA_TITULO_NAO_INFORMADA = "Resposta do título Credisis não informada.";
    private static final String MSG_LINHA_DIGITAVEL_NAO_RETORNADA = "Linha digitável não retornada pela Credisis.";
    /**
     * Arguments are the expected length first, then the received one:
     * linhaDigitavelTamanhoInvalido(46) reads "Esperado 47 dígitos, recebido: 46."
     */
    private static final String MSG_LINHA_DIGITAVEL_TAMANHO_INVALIDO =
        "Linha digitável Credisis inválida. Esperado %d dígitos, recebido: %d.";
    private static final String MSG_CODIGO_BARRAS_NAO_RETORNADO = "Código de barras não retornado pela Credisis.";
    private static final String MSG_CODIGO_BARRAS_TAMANHO_INVALIDO =
        "Código de barras Credisis inválido. Esperado %d dígitos, recebido: %d.";
    /**
     * Filled with the prefix, then the bank code, then the received prefix, so
     * codigoBarrasPrefixoInvalido("0019") ends with "Recebido: 0019".
     */
    private static final String MSG_CODIGO_BARRAS_PREFIXO_INVALIDO =
        "Código de barras Credisis deve iniciar com %s (banco %s e moeda 9). Recebido: %s";
    /**
     * Passes the API's own error text through unchanged; String.format renders a null argument as
     * null.
     */
    private static final String MSG_ERRO_RETORNADO_CREDISIS = "Erro retornado pela Credisis: %s";
    private static final String MSG_BOLETO_NAO_INFORMADO = "Boleto não informado para integração Credisis.";
    private static final String MSG_PAGADOR_NAO_INFORMADO = "Pagador não informado no boleto para integração Credisis.";
    private static final String MSG_NOSSO_NUMERO_NAO_INFORMADO =
        "Nosso número não informado no boleto para integração Credisis.";
    private static final String MSG_ENDERECO_PAGADOR_OBRIGATORIO =
        "Endereço do pagador é obrigatório para integração Credisis.";
    private static final String MSG_ERRO_CONVERTER_DATA = "Erro ao converter data para integração Credisis: %s";
    private static final String MSG_NUMERO_CONVENIO_OBRIGATORIO =
        "O número do convênio é obrigatório para integração Credisis.";
    private static final String MSG_CNPJ_BENEFICIARIO_OBRIGATORIO =
        "CNPJ do beneficiário é obrigatório para integração Credisis.";
    /**
     * Generic message for any required field; campoObrigatorio("Cidade") gives a message beginning
     * "Cidade é obrigatório".
     */
    private static final String MSG_CAMPO_OBRIGATORIO = "%s é obrigatório para integração Credisis.";

    /**
     * Unlike the barcode and linha digitável messages, the expected size has no constant and comes
     * from the caller, and the generated value is printed as text rather than as its length.
     */
    private static final String MSG_NOSSO_NUMERO_TAMANHO_INVALIDO =
        "Nosso número Credisis inválido. Esperado %d posições, gerado: %s";

    public CredisisValidationException(String message) {
        super(message);
    }

    public static CredisisValidationException tituloNaoRetornado() {
        return new CredisisValidationException(MSG_TITULO_NAO_RETORNADO);
    }

    public static CredisisValidationException respostaTituloNaoInformada() {
        return new CredisisValidationException(MSG_RESPOSTA_TITULO_NAO_INFORMADA);
    }

    public static CredisisValidationException linhaDigitavelNaoRetornada() {
        return new CredisisValidationException(MSG_LINHA_DIGITAVEL_NAO_RETORNADA);
    }

    public static CredisisValidationException linhaDigitavelTamanhoInvalido(int recebido) {
        return new CredisisValidationException(
            String.format(MSG_LINHA_DIGITAVEL_TAMANHO_INVALIDO, TAMANHO_LINHA_DIGITAVEL, recebido));
    }

    public static CredisisValidationException codigoBarrasNaoRetornado() {
        return new CredisisValidationException(MSG_CODIGO_BARRAS_NAO_RETORNADO);
    }

    /**
     * Pairs with TAMANHO_CODIGO_BARRAS: codigoBarrasTamanhoInvalido(43) reports 44 expected and 43
     * received.
     */
    public static CredisisValidationException codigoBarrasTamanhoInvalido(int recebido) {
        return new CredisisValidationException(
            String.format(MSG_CODIGO_BARRAS_TAMANHO_INVALIDO, TAMANHO_CODIGO_BARRAS, recebido));
    }

    public static CredisisValidationException codigoBarrasPrefixoInvalido(String prefixoRecebido) {
        return new CredisisValidationException(
            String.format(MSG_CODIGO_BARRAS_PREFIXO_INVALIDO, PREFIXO_CODIGO_BARRAS, CODIGO_BANCO, prefixoRecebido));
    }

    public static CredisisValidationException erroRetornadoPelaCredisis(String mensagemErro) {
        return new CredisisValidationException(String.format(MSG_ERRO_RETORNADO_CREDISIS, mensagemErro));
    }

    public static CredisisValidationException boletoNaoInformado() {
        return new CredisisValidationException(MSG_BOLETO_NAO_INFORMADO);
    }

    public static CredisisValidationException pagadorNaoInformado() {
        return new CredisisValidationException(MSG_PAGADOR_NAO_INFORMADO);
    }

    public static CredisisValidationException nossoNumeroNaoInformado() {
        return new CredisisValidationException(MSG_NOSSO_NUMERO_NAO_INFORMADO);
    }

    public static CredisisValidationException enderecoPagadorObrigatorio() {
        return new CredisisValidationException(MSG_ENDERECO_PAGADOR_OBRIGATORIO);
    }

    /**
     * The detail is inserted verbatim, so the caller decides how much of the conversion failure
     * appears in the message.
     */
    public static CredisisValidationException erroConverterData(String detalhe) {
        return new CredisisValidationException(String.format(MSG_ERRO_CONVERTER_DATA, detalhe));
    }

    public static CredisisValidationException numeroConvenioObrigatorio() {
        return new CredisisValidationException(MSG_NUMERO_CONVENIO_OBRIGATORIO);
    }

    public static CredisisValidationException cnpjBeneficiarioObrigatorio() {
        return new CredisisValidationException(MSG_CNPJ_BENEFICIARIO_OBRIGATORIO);
    }

    public static CredisisValidationException campoObrigatorio(String nomeCampo) {
        return new CredisisValidationException(String.format(MSG_CAMPO_OBRIGATORIO, nomeCampo));
    }

    /**
     * tamanhoEsperado fills %d and nossoNumeroGerado fills %s, so nossoNumeroTamanhoInvalido(10,
     * "12345") yields "Esperado 10 posições, gerado: 12345".
     */
    public static CredisisValidationException nossoNumeroTamanhoInvalido(int tamanhoEsperado, String nossoNumeroGerado) {
        return new CredisisValidationException(
            String.format(MSG_NOSSO_NUMERO_TAMANHO_INVALIDO, tamanhoEsperado, nossoNumeroGerado));
    }

    /**
     * Cancellation preconditions: the boleto must be of the registered type and must carry its ID
     * Web, which the message ties to the boleto having been registered.
     */
    private static final String MSG_BOLETO_NAO_REGISTRADO_ONLINE =
        "Para cancelamento o boleto deve ser do tipo registrado.";
    private static final String MSG_ID_WEB_NAO_INFORMADO =
        "ID Web não informado no boleto. O boleto precisa estar registrado na Credisis para ser cancelado.";

    public static CredisisValidationException boletoNaoRegistradoOnline() {
        return new CredisisValidationException(MSG_BOLETO_NAO_REGISTRADO_ONLINE);
    }

    public static CredisisValidationException idWebNaoInformado() {
        return new CredisisValidationException(MSG_ID_WEB_NAO_INFORMADO);
    }
}
