/*
 * Registers a boleto with the Sicoob boleto API and turns the bank's reply into the barcode data
 * the caller stores. generateBoleto reads the client id and base URL from the general parameters.
 * It asks AutenticacaoSicoobService for the scope, the API version, the headers and a RestTemplate
 * built with the entity's certificate, then posts the boleto and parses whichever reply format the
 * version implies. On failure it writes an error row. Every attempt that reaches the try block
 * writes an integration log, and both kinds of record are saved in their own new transaction.
 * beforeGenerateBoleto fills a blank nosso número from a database sequence before registration.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.NossoNumeroSicoob;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosHeaderSicoob;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosTokenSicoob;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.boletoregistrado.BoletoRegistradoSicoobDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.BancoRepository;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.registroboletoonline.ErroBoletoRegistradoOnlineRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
@AllArgsConstructor
@FieldDefaults(level= AccessLevel.PRIVATE, makeFinal = true)
public class IntegracaoBoletoRegistradoSicoobService implements IntegracaoBoletoRegistrado {

    private static final String APPLICATION_JSON = "application/json";
    private static final String ACCEPT = "Accept";
    /**
     * Database sequence read by generateNossoNumero; each call consumes one value.
     */
    private static final String SEQUENCE_NOSSO_NUMERO_SICOOB = "s05nossonumerosicoob";
    /**
     * In the first format these fields sit directly under "resultado". In the V2 format
     * "resultado" is an array whose first element holds "status" and "boleto".
     */
    private static final String JSON_TAG_RESULTADO = "resultado";
    private static final String JSON_TAG_QRCODE = "qrCode";
    private static final String JSON_TAG_NOSSONUMERO = "nossoNumero";
    private static final String JSON_TAG_CODGIOBARRAS = "codigoBarras";
    private static final String JSON_TAG_LINHADIGITAVEL = "linhaDigitavel";

    private static final String JSON_TAG_V2_BOLETO = "boleto";
    private static final String JSON_TAG_V2_STATUS = "status";
    private static final String JSON_TAG_V2_STATUS_CODIGO = "codigo";
    private static final String JSON_TAG_V2_STATUS_MENSAGEM = "mensagem";

    AutenticacaoSicoobService autenticacaoSicoobService;
    ParametroGeralService parametroGeralService;
    ParametroCNAB240Repository parametroCNAB240Repository;
    SequenceGeneratorRepository sequenceGeneratorRepository;
    ParametroPixRepository parametroPixRepository;
    BancoRepository bancoRepository;
    ErroBoletoRegistradoOnlineRepository erroBoletoRegistradoOnlineRepository;
    IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    ObjectMapper mapper;
    PlatformTransactionManager transactionManager;

    /**
     * REQUIRES_NEW makes the log and error rows commit on their own, so they survive when the
     * caller's transaction rolls back after the exception thrown here.
     */
    final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    @Override
    public CodigoBarrasDTO generateBoleto(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
        Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
        ParametroCNAB240 parametroCNAB240 = boletoRegistradoRequestDTO.getParametrosCNAB240();
        HttpEntity<?> request = null;
        // The log type depends only on the agreement's hybrid-with-Pix flag.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(getTipoIntegracao(boleto));

        // Both parameters are read before the try block, so a missing parameter throws a 500
        // RestException without saving an error row or a log.
        String clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID);
        String url = String.format("%s/boletos", getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_REGPIX_URL));
        String scope = autenticacaoSicoobService.getApiScope(url);

        boolean isApiV2 = autenticacaoSicoobService.isApiV2(url);

        ParametroPix parametroPix = parametroPixRepository.getByEntidade(boleto.getEntidade());

        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(scope)
                .integracaoTokenOperation(IntegracaoTokenOperation.BOLETO)
                .build();
        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);
        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);
        // Set after builderHeaders so that it overrides any Accept value those headers already
        // hold.
        headers.set(ACCEPT,APPLICATION_JSON);

        try {
            // Filled inside the try so that even a failed attempt is logged with the boleto id and
            // time.
            integracaoBoletoPixLog.setBloqueto(boleto.getId());
            integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
            BoletoRegistradoSicoobDTO dto = BoletoRegistradoSicoobDTO.from(boleto, parametroCNAB240, isApiV2);

            // For V2 the body is a JSON array holding the single DTO, serialized by the
            // RestTemplate converters. For the other format the DTO is serialized here and sent as
            // a String.
            if (isApiV2) {
                request = new HttpEntity<>(List.of(dto), headers);
            } else {
                request = new HttpEntity<>(mapper.writeValueAsString(dto), headers);
            }
            // Serializes only the body; the headers carry the token.
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(request.getBody()));
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);

            RestTemplate restTemplate = autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO());

            ResponseEntity<JsonNode> response = restTemplate.exchange(url, HttpMethod.POST, request, JsonNode.class);
            JsonNode bodyResponse = response.getBody();
            // Stored before any parsing so that the raw reply is available to saveRespostaErro if
            // a later step fails.
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(bodyResponse));

            JsonNode dadosResponse = mapper.treeToValue(bodyResponse, JsonNode.class);
            // path yields a missing node instead of null, so the tag lookups below return null
            // rather than throwing.
            JsonNode resultadoNode = dadosResponse.path(JSON_TAG_RESULTADO);

            if (isApiV2) {
                // An empty result array makes get(0) return null, and the next line then throws a
                // NullPointerException that is reported as a 500.
                JsonNode resultado = resultadoNode.get(0);
                JsonNode statusNode = resultado.path(JSON_TAG_V2_STATUS);
                resultadoNode = resultado.path(JSON_TAG_V2_BOLETO);

                // A missing "codigo" makes parseInt throw, and an unknown code makes
                // HttpStatus.valueOf throw; both end in the generic 500 branch. A code of 400
                // raises a 400 RestException carrying the bank's message.
                Integer statusCodigo = Integer.parseInt(getValueTag(statusNode, JSON_TAG_V2_STATUS_CODIGO));
                String statusMensagem = getValueTag(statusNode, JSON_TAG_V2_STATUS_MENSAGEM);

                if (Objects.nonNull(statusNode) && !HttpStatus.valueOf(statusCodigo).is2xxSuccessful()) {
                    throw new RestException(HttpStatus.valueOf(statusCodigo), statusMensagem);
                }
            }

            // Each value is null when its tag is absent from the boleto node.
            String qrCode = getValueTag(resultadoNode, JSON_TAG_QRCODE);
            String nossoNumero = getValueTag(resultadoNode, JSON_TAG_NOSSONUMERO);
            String codigoBarras = getValueTag(resultadoNode, JSON_TAG_CODGIOBARRAS);
            String linhaDigitavel = getValueTag(resultadoNode, JSON_TAG_LINHADIGITAVEL);

            // The QR code text is copied onto the entity only when the bank returned one, as
            // expected for hybrid boletos.
            if (!StringUtils.isEmpty(qrCode)) {
                boleto.setTextoQrCode(qrCode);
            }

            // A missing nossoNumero makes builderCodigoBarras throw, which ends in the 500 branch.
            return builderCodigoBarras(nossoNumero, codigoBarras, linhaDigitavel);

        } catch (RestException e) {
            saveRespostaErro(request, integracaoBoletoPixLog.getJsonResponse(), boleto, e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(e.getStatus(), String.format("Erro ao enviar o boleto registrado para o Banco Sicoob: %s", e.getMessage()), e);
        } catch (JsonProcessingException e) {
            saveRespostaErro(request, integracaoBoletoPixLog.getJsonResponse(), boleto, e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RuntimeException("Erro ao traduzir o retorno do registro de boleto para String:  ", e);
        } catch (Exception e) {
            saveRespostaErro(request, integracaoBoletoPixLog.getJsonResponse(), boleto, e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            // Runs on success and on every failure inside the try, so each attempt that gets this
            // far leaves a log row.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    @Override
    public TipoCodigoBarras getTipoCodigoBarras() {
        return TipoCodigoBarras.BOLETO_BANCARIO_SICOOB_CNAB240_COM_REGISTRO;
    }

    @Override
    public void beforeGenerateBoleto(Bloqueto boleto) {
        // A number is generated only when the field is blank, so an existing nosso número is kept.
        if (StringUtils.isBlank(boleto.getNossoNumero())) {
            CodigoBarrasDTO codigoBarrasDTO = generateNossoNumero(boleto);

            boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
            boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
        }
    }

    private TipoIntegracaoBoletoPix getTipoIntegracao(Bloqueto boleto) {
        // Boolean.TRUE.equals treats a null flag as false, giving GERA_BOLETO.
        return Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix()) ? TipoIntegracaoBoletoPix.GERA_BOLETO_COM_PIX : TipoIntegracaoBoletoPix.GERA_BOLETO;
    }

    /**
     * request is null when the failure happened before the body was built. Any error while saving
     * is only logged, so it cannot replace the exception the caller is about to receive.
     */
    private void saveRespostaErro(HttpEntity<?> request, String response, Bloqueto boleto, String observacao) {
        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);

        try {
            transactionTemplate.execute(status -> {
                try {
                    ErroBoletoRegistroOnline erroRegistroBoletoOnlineEntity = new ErroBoletoRegistroOnline();
                    // For the first format the body is already a String, so it is stored as a
                    // quoted JSON string literal.
                    erroRegistroBoletoOnlineEntity.setRequest(Objects.nonNull(request) ?  mapper.writeValueAsBytes(request.getBody()) : null);
                    // The response text is encoded with the platform default charset.
                    erroRegistroBoletoOnlineEntity.setResponse(Optional.ofNullable(response).map(String::getBytes).orElse(null));
                    erroRegistroBoletoOnlineEntity.setDataHoraIntegracao(LocalDateTime.now());
                    erroRegistroBoletoOnlineEntity.setIdBoleto(boleto.getId());
                    erroRegistroBoletoOnlineEntity.setDetalhes(observacao);

                    return erroBoletoRegistradoOnlineRepository.save(erroRegistroBoletoOnlineEntity);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    return null;
                }
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);

        try {
            // As with the error row, a failed save is logged and swallowed so that it does not
            // mask the outcome of generateBoleto.
            transactionTemplate.execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());

            // isEmpty also covers null; a value made only of spaces still passes this check.
            if (Objects.isNull(valor) || StringUtils.isEmpty(valor)) {
                throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
            }
            
            return valor;
        } catch (ParametroNaoEncontradoException e) {
            // The lookup failure is turned into an HTTP 500 for the REST layer.
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    public String getValueTag(JsonNode node, String tag) {
        // asText on an object or array node returns an empty string, not its JSON.
        return node.has(tag) ? node.get(tag).asText() : null;
    }

    /**
     * The bank returns the nosso número with its check digit appended. For example "12345678"
     * yields "1234567" with DV "8", and "1235" yields "0000123" with DV "5". leftPad never
     * truncates, and an empty value makes substring throw.
     */
    public CodigoBarrasDTO builderCodigoBarras(String nossoNumero, String codigoBarras, String linhaDigitavel) {
        CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();

        codigoBarrasDTO.setNossoNumero(StringUtils.leftPad(nossoNumero.substring(0,nossoNumero.length()-1),7,"0"));
        codigoBarrasDTO.setDvNossoNumero(nossoNumero.substring(nossoNumero.length()-1));
        codigoBarrasDTO.setCodigoBarras(codigoBarras);
        codigoBarrasDTO.setLinhaDigitavel(linhaDigitavel);
        // The 47-character digitable line is split into slices of 10, 10, 10, 1 and 16 characters.
        // StringUtils.substring clamps the bounds, so a shorter line gives short or empty fields,
        // and a null line gives null fields.
        codigoBarrasDTO.setCampo1(StringUtils.substring(linhaDigitavel, 0, 10));
        codigoBarrasDTO.setCampo2(StringUtils.substring(linhaDigitavel, 10, 20));
        codigoBarrasDTO.setCampo3(StringUtils.substring(linhaDigitavel, 20, 30));
        // The single character at index 30 is taken on its own.
        codigoBarrasDTO.setCampo4(StringUtils.substring(linhaDigitavel, 30, 31));
        codigoBarrasDTO.setCampo5(StringUtils.substring(linhaDigitavel, 31, 47));

        return codigoBarrasDTO;
    }

    @Override
    public CodigoBarrasDTO generateNossoNumero(Bloqueto boleto) {
        CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();

        log.debug("Iniciou a geração do nosso número para o SICOOB");

        codigoBarrasDTO.setNossoNumero(StringUtils.leftPad(sequenceGeneratorRepository.getNextVal(SEQUENCE_NOSSO_NUMERO_SICOOB).toString(), 7, "0"));
        codigoBarrasDTO.setDvNossoNumero(new NossoNumeroSicoob().gerarDVNossoNumero(boleto));

        log.debug("Finalizou a geração do nosso número para o SICOOB");
        log.debug("NOSSONUMERO + DIV SICOOB: {}/{}", codigoBarrasDTO.getNossoNumero(), codigoBarrasDTO.getDvNossoNumero());

        return codigoBarrasDTO;
    }
}
