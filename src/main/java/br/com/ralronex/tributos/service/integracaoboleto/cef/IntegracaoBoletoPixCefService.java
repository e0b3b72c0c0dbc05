/*
 * Registers a PIX charge with Caixa for a boleto and returns the copy-and-paste QR text and txid
 * from the reply. generateQrCodePix checks the boleto's agreement and entity, reads credentials,
 * API key and base URL from general parameters, derives the txid from the barcode, obtains bearer
 * headers from AutenticacaoCefService, and POSTs the validated CobrancaPixCefDTO. An
 * IntegracaoBoletoPixLog is filled as the call progresses: request body, method and URL, then the
 * response or the error. The log is saved in a separate new transaction in the finally block,
 * whether the call succeeds or fails.
 */
package br.com.ralronex.tributos.service.integracaoboleto.cef;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.validation.EloValidatorExecutor;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.CobrancaPixCefDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.DadosHeaderCef;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.DadosTokenCef;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
@Slf4j
@RequiredArgsConstructor
public class IntegracaoBoletoPixCefService implements IntegracaoPix {

    private final ParametroGeralService parametroGeralService;
    private final EloValidatorExecutor eloValidatorExecutor;
    private final ObjectMapper mapper;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    private final EntidadeRepository entidadeRepository;

    private final AutenticacaoCefService autenticacaoCefService;
    /**
     * Passed as grantType in DadosTokenCef; the token request in AutenticacaoCefService sends its
     * own grant_type constant and reads only clientId, clientSecret and operation.
     */
    private final String CLIENT_CREDENTIALS = "client_credentials";

    private static final String TAG_COPIA_COLA = "pixCopiaECola";
    private static final String TAG_TXID = "txid";
    /**
     * Appended to the BOLETO_CEF_API_PIX_URL value, followed by "/" and the txid.
     */
    private static final String END_URL_PIXARRECADACAO = "/v1/pix-vencimento/cadastrar";

    private static final String HEADER_API_KEY = "apikey";
    private static final String QUERY_CPF_CNPJ_RECEBEDOR = "cpfCnpjRecebedor";

    /**
     * REQUIRES_NEW makes each log save commit in its own transaction, independent of any
     * transaction the caller has open. The definition is shared by every save.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    @Override
    public IntegracaoPixResponseDTO generateQrCodePix(Bloqueto boleto) {
        // Created before the try so the finally block can save it even when the first validation
        // fails.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);
        try {
            // Validate.notNull throws IllegalArgumentException, which the generic handler below
            // turns into a RestException with 500.
            Validate.notNull(boleto, "O boleto é obrigatório para gerar o qrcode do pix.");

            validarModeloBoletoEntidadeRegistro(boleto);

            // getEntidade is looked up by id; an unknown id ends with EloValidationException.
            Entidade entidade = entidadeRepository.findById(boleto.getEntidade())
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Entidade %d do boleto não encontrada", boleto.getEntidade())));

            // getParametro throws ParametroNaoEncontradoException with "value - description" for a
            // null or empty parameter, and the handlers below record that message in the log.
            String clientId = getParametro(ParametroGeralEnum.BOLETO_CEF_OAUTH_CLIENTID);
            String clientSecret = getParametro(ParametroGeralEnum.BOLETO_CEF_OAUTH_CLIENTSECRET);
            String apiKeyPix = getParametro(ParametroGeralEnum.BOLETO_CEF_API_KEY);
            // Computed before the URL because the URL path embeds it.
            String txid = gerarTxid(boleto);
            // Keeps digits only; e.g. "12.345.678/0001-90" becomes "12345678000190". A null CNPJ
            // or one with no digits ends with EloValidationException.
            String cpfCnpjRecebedor = Optional.ofNullable(entidade.getCnpj())
                    .map(cnpj -> cnpj.replaceAll("\\D", ""))
                    .filter(StringUtils::isNotBlank)
                    .orElseThrow(() -> new EloValidationException(
                            String.format("CNPJ da entidade %d é obrigatório para integração PIX com a CEF", entidade.getId())));
            // With base B, txid T and the digits above, this yields
            // "B/v1/pix-vencimento/cadastrar/T?cpfCnpjRecebedor=12345678000190", percent-encoded.
            // fromHttpUrl rejects a base that is not an HTTP URL with IllegalArgumentException,
            // which surfaces as 500.
            String urlPixArrecadacao = UriComponentsBuilder
                    .fromHttpUrl(String.format("%s%s/%s", getParametro(ParametroGeralEnum.BOLETO_CEF_API_PIX_URL), END_URL_PIXARRECADACAO, txid))
                    .queryParam(QUERY_CPF_CNPJ_RECEBEDOR, cpfCnpjRecebedor)
                    .build()
                    .encode()
                    .toUriString();

            // Operation PIX is the key under which the token service looks up and stores the
            // reusable token.
            DadosTokenCef dadosTokenCef = DadosTokenCef.builder()
                    .clientId(clientId)
                    .clientSecret(clientSecret)
                    .grantType(CLIENT_CREDENTIALS)
                    .integracaoTokenOperation(IntegracaoTokenOperation.PIX)
                    .build();

            // builderDadosHeaders rejects bad credentials with 400. builderHeaders then fetches
            // the token, and any failure there comes back as 500.
            DadosHeaderCef dadosHeaderCef = autenticacaoCefService.builderDadosHeaders(dadosTokenCef);
            HttpHeaders headers = autenticacaoCefService.builderHeaders(dadosHeaderCef);
            // chave de API do PIX enviada como header adicional
            headers.set(HEADER_API_KEY, apiKeyPix);

            // The DTO is validated before the log fields are set, so a validation failure leaves
            // the request, method and URL empty in the saved log.
            CobrancaPixCefDTO dto = CobrancaPixCefDTO.from(boleto);
            dto.validate(eloValidatorExecutor);

            HttpEntity<CobrancaPixCefDTO> requestEntity = new HttpEntity<>(dto, headers);
            HttpMethod httpMethod = HttpMethod.POST;

            // The log is filled before the exchange so a failed call still records what was sent.
            integracaoBoletoPixLog.setBloqueto(boleto.getId());
            // somente o corpo é registrado, os headers carregam token e credenciais
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(urlPixArrecadacao);

            // getRestTemplate(null) supplies a client without certificate data.
            JsonNode response = autenticacaoCefService.getRestTemplate(null)
                    .exchange(urlPixArrecadacao, httpMethod, requestEntity, JsonNode.class).getBody();

            // Jackson writes a null body as the text "null", so jsonResponse is never blank after
            // a completed exchange.
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();
            // A null body returns an empty DTO. A body missing either tag makes get return null,
            // and the resulting NullPointerException is turned into 500 by the handler below.
            if (Objects.nonNull(response)) {
                resultDto.setTextoQrCode(response.get(TAG_COPIA_COLA).asText());
                resultDto.setTxid(response.get(TAG_TXID).asText());
            }

            return resultDto;
        } catch (RestException e) {
            // jsonResponse is blank only when the exchange itself threw, so the error message is
            // kept there instead.
            if (StringUtils.isBlank(integracaoBoletoPixLog.getJsonResponse())) {
                integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            }
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw e;

        } catch (Exception ex) {
            integracaoBoletoPixLog.setDescricaoErro(ex.getMessage());
            // Non-RestException failures, such as parameter, validation or JSON errors, are
            // rethrown as RestException with 500, keeping the cause.
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
        } finally {
            // Runs on every path, so each call leaves one log row, provided the save itself
            // succeeds.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    @Override
    public Long getCodigoBanco() {
        return Banco.CODIGO_CAIXA_ECONOMICA;
    }

    /**
     * A null boleto, model or agreement throws convenioNaoVinculadoAoModeloBloqueto; an agreement
     * without entidadeRegistro throws entidadeRegistroObrigatoria.
     */
    private void validarModeloBoletoEntidadeRegistro(Bloqueto boleto) {
        Convenio convenio = Optional.ofNullable(boleto)
                .map(Bloqueto::getModeloBloqueto)
                .map(ModeloBoleto::getConvenio)
                .orElseThrow(ConvenioBancoValidationException::convenioNaoVinculadoAoModeloBloqueto);

        Optional.ofNullable(convenio.getEntidadeRegistro())
                .orElseThrow(() -> ConvenioBancoValidationException.entidadeRegistroObrigatoria(convenio));
    }

    /**
     * Busca os parâmetros de acordo com o parâmetro geral passado e gera uma {@link ParametroNaoEncontradoException}
     * completa, caso o parâmetro retorne nulo ou vazio.
     *
     * @param parametroGeralEnum {@link ParametroGeralEnum} Objeto enuns que possui um conjunto de dados comuns
     *                           entre os elementos do ParametroGeral
     * @return Valor preenchido no "valor" do parâmetro geral. Caso não exista valor no parâmetro geral uma exception é lançado.
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum) {

        String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        // isEmpty, not isBlank, so a whitespace-only value is returned unchanged.
        if (Objects.isNull(valor) || StringUtils.isEmpty(valor)) {
            throw new ParametroNaoEncontradoException(
                    parametroGeralEnum.getValue() + " - " + parametroGeralEnum.getDescricao());
        }

        return valor;
    }

    /**
     * A new TransactionTemplate runs each save with the shared REQUIRES_NEW definition. Exceptions
     * from the save and from the transaction itself are only logged, so a logging failure does not
     * replace the result or exception of generateQrCodePix.
     */
    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> {
                try {
                    return integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
                return null;
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Gera o TXID para integração PIX Arrecadação - CEF.
     *
     * <p>Regra: "0" (fixo) + 25 dígitos do campo livre do código de barras (posições 20 a 44)</p>
     *
     * @param boleto bloqueto para o qual o TXID será gerado
     * @return TXID no formato "0" + campo livre do código de barras
     */
    private String gerarTxid(Bloqueto boleto) {
        // Non-digits are stripped first, so a formatted barcode with spaces or dots is accepted.
        String codigoBarras = Optional.ofNullable(boleto.getCodigoBarras())
                .map(cb -> cb.replaceAll("\\D", ""))
                .filter(StringUtils::isNotBlank)
                .orElseThrow(() -> new EloValidationException("Código de barras do boleto é obrigatório para gerar o TXID PIX CEF"));
        // E.g. a barcode with 43 digits after stripping fails with "recebido 43".
        if (codigoBarras.length() != 44) {
            throw new EloValidationException(String.format("Código de barras inválido para gerar TXID PIX CEF: esperado 44 dígitos (FEBRABAN), recebido %d", codigoBarras.length()));
        }

        // Index 19 is zero-based, so it starts at position 20 and keeps 44 − 19 = 25 digits; with
        // the leading "0" the txid is 26 characters long.
        String campoLivre = codigoBarras.substring(19);
        return "0" + campoLivre;
    }
}
