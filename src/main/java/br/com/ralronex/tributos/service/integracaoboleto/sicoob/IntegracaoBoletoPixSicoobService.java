/*
 * Creates a Pix charge for a boleto on the bank's API and returns the QR code text and txid.
 * generateQrCodePix first validates the boleto's convenio and loads the entity and the parameters.
 * It then generates a txid and builds the request body from the boleto. AutenticacaoSicoobService
 * supplies the auth headers and a certificate-backed RestTemplate, and the charge is sent by PUT
 * to the Pix URL suffixed with the txid. Each outcome, success or failure, is recorded in an
 * IntegracaoBoletoPixLog saved in its own transaction from the finally block, and getCodigoBanco
 * lets callers select this IntegracaoPix implementation by bank code.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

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
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.CobrancaPixSicoobDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosHeaderSicoob;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosTokenSicoob;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.QrCodePixSicoobErroDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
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

@Slf4j
@Service
@RequiredArgsConstructor
public class IntegracaoBoletoPixSicoobService implements IntegracaoPix {

    /**
     * Scopes for the Pix token; they differ from the boleto scopes built in
     * AutenticacaoSicoobService.
     */
    private static final String SCOPE = "cobv.write pix.read webhook.read webhook.write";
    private static final String TAG_BRCODE = "brcode";
    private static final String TAG_QRCODE = "qrCode";
    private static final String TAG_TXID = "txid";
    private static final String TAG_RESULTADO = "resultado";

    private final EloValidatorExecutor eloValidatorExecutor;
    private final ParametroGeralService parametroGeralService;
    private final EntidadeRepository entidadeRepository;
    private final ObjectMapper mapper;
    private final ParametroPixRepository parametroPixRepository;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW suspends any caller transaction, so the log commits even when the caller's work
     * rolls back.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(
        TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final AutenticacaoSicoobService autenticacaoSicoobService;

    @Override
    public IntegracaoPixResponseDTO generateQrCodePix(Bloqueto boleto) {
        // Created before any validation, so failures that happen before the request are still
        // logged; the boleto id is only recorded once validation passes.
        final IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);
        try {
            // A null boleto raises IllegalArgumentException, which the generic catch turns into a
            // 500.
            Validate.notNull(boleto, "O boleto é obrigatório para gerar o qrcode do pix.");
            validarModeloBoletoEntidadeRegistro(boleto);

            integracaoBoletoPixLog.setBloqueto(boleto.getId());

            final Entidade entidade = entidadeRepository.findById(boleto.getEntidade())
                .orElseThrow(() -> new EloValidationException(
                    String.format("Entidade %d do boleto não encontrada", boleto.getEntidade())));

            // This getParametro throws the not-found exception unwrapped; it ends as a 500 through
            // the generic catch.
            final String clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID);
            // The convenio is known to be non-null here because
            // validarModeloBoletoEntidadeRegistro ran first.
            final String txid = gerarTxid(boleto.getModeloBloqueto().getConvenio().getChavePix(), entidade.getCnpj());
            final String url = String.format("%s/%s", getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_PIX_URL), txid);

            CobrancaPixSicoobDTO dto = CobrancaPixSicoobDTO.from(boleto);

            dto.validate(eloValidatorExecutor);

            // The entity's Pix parameters supply the certificate; a missing one makes
            // builderDadosHeaders throw a 400.
            final ParametroPix parametroPix = parametroPixRepository.getByEntidade(boleto.getEntidade());

            DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(SCOPE)
                .integracaoTokenOperation(IntegracaoTokenOperation.BOLETO)
                .build();

            DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

            // Builds the headers and may request a new token, which opens its own certificate
            // connection to the OAuth URL.
            final HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

            final HttpEntity<CobrancaPixSicoobDTO> requestEntity = new HttpEntity<>(dto, headers);

            HttpMethod httpMethod = HttpMethod.PUT;
            // only the body is logged, the headers carry the bearer token
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(url);

            // The charge is sent through a separate RestTemplate built from the same certificate
            // data.
            final JsonNode response = autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                .exchange(url, httpMethod, requestEntity, JsonNode.class)
                .getBody();

            // The raw response is logged before it is inspected; a null body is written as "null".
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();

            // Handles two response shapes. When it is wrapped in "resultado", the QR code comes
            // from resultado.qrCode and the locally generated txid is stored on the log and on the
            // boleto. Otherwise, brcode and txid are read from the top level, and neither the log
            // nor the boleto receives a txid.
            if (Objects.nonNull(response) && response.has(TAG_RESULTADO)) {
                resultDto.setTextoQrCode(response.get(TAG_RESULTADO).get(TAG_QRCODE).asText());
                resultDto.setTxid(txid);
                integracaoBoletoPixLog.setTxid(txid);
                boleto.setTxidPix(txid);
            } else {
                resultDto.setTextoQrCode(response.get(TAG_BRCODE).asText());
                resultDto.setTxid(response.get(TAG_TXID).asText());
            }

            return resultDto;
        } catch (RestException e) {
            QrCodePixSicoobErroDTO dtoErros = converteErroResposta(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado(), e);
        } catch (Exception e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            // Runs on both success and failure, after the response or error fields are set.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    /**
     * When the message is not valid JSON, returns a DTO whose title carries the parse error, so
     * the caller always gets an object.
     */
    private QrCodePixSicoobErroDTO converteErroResposta(String json) {
        try {
            return mapper.readValue(json, QrCodePixSicoobErroDTO.class);
        } catch (JsonProcessingException e) {
            QrCodePixSicoobErroDTO erroDTO = new QrCodePixSicoobErroDTO();
            erroDTO.setTitle("Erro ao ler o json do retorno com erro. " + e.getMessage());
            return erroDTO;
        }
    }

    /**
     * A failure to save the log is only logged, so it never replaces the original result or
     * exception.
     */
    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        final TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
        try {
            transactionTemplate.execute((e) -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    @Override
    public Long getCodigoBanco() {
        return Banco.CODIGO_SICOOB;
    }

    /**
     * The result is 32 hex characters from MD5 over the current local date-time, the Pix key and
     * the CNPJ concatenated.
     */
    private String gerarTxid(String chave, String cnpj) {
        final String dataHoraAtual = LocalDateTime.now().toString();
        return DigestUtils.md5Hex(dataHoraAtual + chave + cnpj);
    }

    /**
     * A null or empty value throws ParametroNaoEncontradoException with the parameter's
     * description.
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum) {
        final String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum,
            ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (Objects.isNull(valor) || org.apache.commons.lang.StringUtils.isEmpty(valor)) {
            throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
        }
        return valor;
    }

    /**
     * A null template or convenio raises convenioNaoVinculadoAoModeloBloqueto; a convenio without
     * an entidadeRegistro raises entidadeRegistroObrigatoria.
     */
    private void validarModeloBoletoEntidadeRegistro(Bloqueto boleto) {
        final Convenio convenio = Optional.ofNullable(boleto)
            .map(Bloqueto::getModeloBloqueto)
            .map(ModeloBoleto::getConvenio)
            .orElseThrow(ConvenioBancoValidationException::convenioNaoVinculadoAoModeloBloqueto);

        Optional.ofNullable(convenio.getEntidadeRegistro())
            .orElseThrow(() -> ConvenioBancoValidationException.entidadeRegistroObrigatoria(convenio));
    }
}
