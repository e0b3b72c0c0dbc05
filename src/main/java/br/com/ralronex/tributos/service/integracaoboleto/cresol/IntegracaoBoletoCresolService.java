/*
 * Registers a boleto with the Cresol bank API and assigns its nosso número from a database
 * sequence kept for each convênio. beforeGenerateBoleto must run first. It calls
 * generateNossoNumero, which checks the exercício, the convênio and its range, then stores the
 * zero-padded value on the boleto; generateBoleto later copies that value into its result.
 * generateBoleto gets a bearer token, posts a one-element JSON list to the URL held in a general
 * parameter, and maps the first returned item into a CodigoBarrasDTO whose digitable line is split
 * into five fields. Every call writes an integration log row, and failures also write an error
 * row.
 */
package br.com.ralronex.tributos.service.integracaoboleto.cresol;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.cresol.EmissaoBoletoCresolDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.cresol.RetornoCresolDTO;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.BancoRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.registroboletoonline.ErroBoletoRegistradoOnlineRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Lombok's AllArgsConstructor takes every final field except transactionDefinition, which is
 * initialized inline and so is left out of the constructor.
 */
@Service
@AllArgsConstructor
@Slf4j
public class IntegracaoBoletoCresolService implements IntegracaoBoletoRegistrado {

    /**
     * Format for the Authorization header value; the access token fills the placeholder.
     */
    private static final String BEARER = "Bearer %s";

    /**
     * Prefix used in every log message of this class so Cresol entries can be told apart.
     */
    private static final String INTEGRACAO_CRESOL = "Integração Cresol";

    private final ParametroGeralService parametroGeralService;

    private final AutenticacaoCresolService autenticacaoCresolService;

    private final ParametroCNAB240Repository parametroCNAB240Repository;

    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    private final BancoRepository bancoRepository;

    private final ErroBoletoRegistradoOnlineRepository erroBoletoRegistradoOnlineRepository;

    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;

    /**
     * Used with transactionDefinition to open a separate transaction each time a log or error row
     * is saved.
     */
    private final PlatformTransactionManager transactionManager;

    /**
     * With REQUIRES_NEW, log and error rows commit on their own and survive a rollback of the
     * caller's transaction.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    /**
     * Serializes request bodies and responses to text for the log rows, and parses the Cresol
     * response into RetornoCresolDTO objects.
     */
    private final ObjectMapper mapper;

    /**
     * Reads the registration URL from the general parameters of the tax module. A missing
     * registration and a blank value both become EloValidationException, with different messages.
     * Because generateBoleto calls this inside its try block, that exception goes through
     * generateBoleto's catch clauses and is rethrown as a RestException.
     */
    private String getUrlEmissaoCresol() {
        try {
            log.debug("{} - Buscando parâmetro geral {}", INTEGRACAO_CRESOL, ParametroGeralEnum.URLAPICRESOL_REGISTRAR.name());
            String value = parametroGeralService.getParamValueAsString(ParametroGeralEnum.URLAPICRESOL_REGISTRAR, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            // An empty value is treated the same as a missing parameter.
            if (StringUtils.isEmpty(value)) {
                throw new EloValidationException(String.format("O parâmetro %s não foi configurado.", ParametroGeralEnum.URLAPICRESOL_REGISTRAR.name()));
            }
            return value;
        } catch (ParametroNaoEncontradoException e) {
            log.error("{} - Erro ao buscar pârmetro geral {}", INTEGRACAO_CRESOL, ParametroGeralEnum.URLAPICRESOL_REGISTRAR.name());
            throw new EloValidationException("Não foi encontrado cadastro para o parâmetro " + ParametroGeralEnum.URLAPICRESOL_REGISTRAR.name());
        }
    }

    /**
     * Called from generateBoleto's finally block, so it runs whether registration succeeded or
     * failed.
     */
    private void saveIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        // Save failures are caught and only logged, so a logging error never replaces the outcome
        // of generateBoleto.
        try {
            log.debug("{} - Salvando log de integração em INTEGRACAOBOLETOPIXLOG", INTEGRACAO_CRESOL);
            new TransactionTemplate(transactionManager, transactionDefinition).execute((status) -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error("{} - Erro ao salvar log de integração em INTEGRACAOBOLETOPIXLOG - {}", INTEGRACAO_CRESOL, e.getMessage(), e);
        }
    }

    /**
     * Stores the request body as JSON bytes (headers are left out, so the token is not kept), the
     * response text as bytes in the platform default charset, the current time, the boleto id and
     * the details text. The inner catch handles serialization or save errors inside the
     * transaction. The outer catch handles failures to start or commit it. Either way the method
     * never throws.
     */
    private void saveRespostaErro(HttpEntity<List<EmissaoBoletoCresolDTO>> request, String response, Bloqueto boleto, String observacao) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute((status) -> {
                try {
                    log.debug("{} - Salvando log de integração em TRIBERROREGISTROBOLETOONLINE", INTEGRACAO_CRESOL);
                    ErroBoletoRegistroOnline erroRegistroBoletoOnlineEntity = new ErroBoletoRegistroOnline();
                    erroRegistroBoletoOnlineEntity.setRequest(Objects.nonNull(request) ? mapper.writeValueAsBytes(request.getBody()) : null);
                    erroRegistroBoletoOnlineEntity.setResponse(Optional.ofNullable(response).map(String::getBytes).orElse(null));
                    erroRegistroBoletoOnlineEntity.setDataHoraIntegracao(LocalDateTime.now());
                    erroRegistroBoletoOnlineEntity.setIdBoleto(boleto.getId());
                    erroRegistroBoletoOnlineEntity.setDetalhes(observacao);
                    return erroBoletoRegistradoOnlineRepository.save(erroRegistroBoletoOnlineEntity);
                } catch (Exception e) {
                    log.error("{} - Erro ao salvar log de integração em TRIBERROREGISTROBOLETOONLINE - {}", INTEGRACAO_CRESOL, e.getMessage(), e);
                    return null;
                }
            });
        } catch (Exception e) {
            log.error("{} - Erro ao salvar log de integração em TRIBERROREGISTROBOLETOONLINE - {}", INTEGRACAO_CRESOL, e.getMessage(), e);
        }
    }

    /**
     * Builds a fresh RestTemplate with default settings on every call. It is package-private and
     * non-final, so a subclass in the same package can return a different one.
     */
    RestTemplate getRestTemplateSemCertificado(){
        return new RestTemplate();
    }

    /**
     * Sends the registration request and turns the first Cresol response item into barcode data.
     * Any failure is rethrown as a RestException after an error row is saved. The boleto's
     * nossoNumero must already be set by beforeGenerateBoleto.
     */
    @Override
    public CodigoBarrasDTO generateBoleto(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
        Bloqueto boleto =  boletoRegistradoRequestDTO.getBoleto();
        ParametroCNAB240 parametroCNAB240 = boletoRegistradoRequestDTO.getParametrosCNAB240();
        HttpEntity<List<EmissaoBoletoCresolDTO>> request = null;

        // Created before the try block so the finally block always has a log object to save, even
        // if the token request fails first.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_BOLETO);
        integracaoBoletoPixLog.setBloqueto(boleto.getId());
        integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());

        try {
            // Fetched before anything else, so a token failure leaves request null.
            String accessToken = autenticacaoCresolService.getAccessToken();
            EmissaoBoletoCresolDTO emissaoBoletoCresolDTO = EmissaoBoletoCresolDTO.from(boleto, parametroCNAB240);
            HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.AUTHORIZATION, String.format(BEARER, accessToken));
            headers.setContentType(MediaType.APPLICATION_JSON);
            // The API expects a list, so the single boleto is wrapped in a one-element list.
            request = new HttpEntity<>(List.of(emissaoBoletoCresolDTO), headers);
            String urlEmissao = getUrlEmissaoCresol();

            // Only the body is logged; the headers carry the token.
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(request.getBody()));
            integracaoBoletoPixLog.setUrlRequest(urlEmissao);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);

            // With the default error handler, a non-2xx status raises a Spring client exception.
            // That exception is not a RestException, so it reaches the generic catch and ends as a
            // 500.
            JsonNode response = getRestTemplateSemCertificado().postForEntity(urlEmissao, request, JsonNode.class).getBody();
            // Logged before the emptiness check, so null or empty responses are still recorded; a
            // null body is written as the text null.
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
            // isEmpty covers an empty JSON array or object, so get(0) below has at least one node
            // to read.
            if (Objects.isNull(response) || response.isEmpty()) {
                // Caught by the RestException clause below, which saves an error row and rethrows
                // with a prefixed message.
                throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, "Não foi possível registrar o boleto. O retorno do Cresol está nulo ou vazio.");
            }

            // Only the first returned item is used.
            List<RetornoCresolDTO> retornoCresolDTOS = mapper.readValue(response.toString(),  new TypeReference<List<RetornoCresolDTO>>(){});

            CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
            // If the first item has no linhaDigitavel, the next line throws a
            // NullPointerException, which the generic catch turns into a 500.
            codigoBarrasDTO.setCodigoBarras(retornoCresolDTOS.get(0).getCodigoBarras());
            // Strips every non-digit, so a masked digitable line becomes a plain string of digits.
            String linhaDigitavelSemMascara = retornoCresolDTOS.get(0).getLinhaDigitavel().replaceAll("\\D", "");
            codigoBarrasDTO.setLinhaDigitavel(linhaDigitavelSemMascara);
            codigoBarrasDTO.setDvNossoNumero(retornoCresolDTOS.get(0).getDvNossoNumero());

            // The 47-digit line is split into fields of 10, 11, 11, 1 and 14 digits (0-10, 10-21,
            // 21-32, 32-33, 33-47). StringUtils.substring clamps its bounds, so a shorter line
            // gives short or empty fields instead of an exception.
            codigoBarrasDTO.setCampo1(StringUtils.substring(linhaDigitavelSemMascara, 0, 10));
            codigoBarrasDTO.setCampo2(StringUtils.substring(linhaDigitavelSemMascara, 10, 21));
            codigoBarrasDTO.setCampo3(StringUtils.substring(linhaDigitavelSemMascara, 21, 32));
            codigoBarrasDTO.setCampo4(StringUtils.substring(linhaDigitavelSemMascara, 32, 33));
            codigoBarrasDTO.setCampo5(StringUtils.substring(linhaDigitavelSemMascara, 33, 47));

            // Copies the nossoNumero that beforeGenerateBoleto already set on the boleto; the
            // Cresol response does not supply it.
            codigoBarrasDTO.setNossoNumero(boleto.getNossoNumero());
            codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();

            return codigoBarrasDTO;
        } catch (RestException re) {
            log.error("{} - Erro retornado pela API do banco Cresol", INTEGRACAO_CRESOL, re);
            // The joined stack trace, one frame per line, is stored as the error row's details.
            String stackTrace = Arrays.stream(re.getStackTrace()).map(StackTraceElement::toString).collect(Collectors.joining("\n"));
            // request is still null if the failure happened before line 297, for example while
            // fetching the token. In that case the error row stores no request body.
            saveRespostaErro(request, re.getMessage(), boleto, stackTrace);
            // Replaces any response JSON already logged with the exception message.
            integracaoBoletoPixLog.setJsonResponse(re.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(re.getMessage());
            throw new RestException(re.getStatus(), "Erro ao enviar o boleto registrado para a API do Cresol: " + re.getMessage(), re);
        } catch (Exception e) {
            log.error("{} - Erro interno ao integrar o boleto", INTEGRACAO_CRESOL, e);
            String stackTrace = Arrays.stream(e.getStackTrace()).map(StackTraceElement::toString).collect(Collectors.joining("\n"));
            saveRespostaErro(request, e.getMessage(), boleto, stackTrace);
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            // Runs on success and on every failure, so each call leaves exactly one
            // INTEGRACAOBOLETOPIXLOG row attempt.
            this.saveIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    /**
     * Tells callers which barcode type this implementation produces.
     */
    @Override
    public TipoCodigoBarras getTipoCodigoBarras() {
        return TipoCodigoBarras.BOLETO_BANCARIO_CRESOL;
    }

    /**
     * Each call draws a new sequence value, so calling it twice for the same boleto skips a
     * number.
     */
    @Override
    public void beforeGenerateBoleto(Bloqueto boleto) {
        // Assigns the sequence-based nossoNumero to the boleto before it is registered.
        CodigoBarrasDTO codigoBarrasDTO = this.generateNossoNumero(boleto);
        boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
    }

    /**
     * Returns a DTO in which only nossoNumero is filled in; the other barcode fields stay unset.
     */
    @Override
    public CodigoBarrasDTO generateNossoNumero(Bloqueto boleto) {
        // The exercício, the model/convênio chain and the convênio number are all required. Each
        // missing piece gets its own validation message.
        if (Objects.isNull(boleto.getExercicioBloqueto())) {
            throw new EloValidationException("É necessário o exercício do bloqueto para gerar o nosso número.");
        }

        // A boleto without a model, or a model without a convênio, both end in the same validation
        // message.
        Convenio convenio = Optional.of(boleto)
                .map(Bloqueto::getModeloBloqueto)
                .map(ModeloBoleto::getConvenio)
                .orElseThrow(() -> new EloValidationException("É necessário ter o modelo de boleto e o convênio configurado para gerar o nosso número"));

        if (Objects.isNull(convenio.getNumeroConvenio())) {
            throw new EloValidationException("O número do convênio é obrigatório para gerar o nosso número");
        }

        // There is one database sequence per convênio, named by appending the convênio number.
        Long nossoNumero = sequenceGeneratorRepository.getNextVal("s05nossonumerocresol" + convenio.getNumeroConvenio());

        // This check runs after getNextVal, so a convênio with no range configured still uses up a
        // sequence value on each attempt.
        if (Objects.isNull(convenio.getNossoNumeroIniCresol()) || Objects.isNull(convenio.getNossoNumeroFimCresol())) {
            throw new EloValidationException(
                    "A faixa de intervalo para a sequência do NossoNumero não foi informada.\n"
                            + "Verifique a faixa da sequência do Cresol e ajuste em Convênio.");
        }

        // Only the upper bound of the convênio range is checked here. Once the sequence passes
        // NossoNumeroFimCresol, every new boleto is refused.
        if (nossoNumero > convenio.getNossoNumeroFimCresol()) {
            // For example, with NossoNumeroFimCresol 5000 and a next value of 5001, the message
            // reports Sequência Atual 5001 and Sequência Final 5000, and every later attempt fails
            // in the same way.
            throw new EloValidationException(
                    "Não foi possível gerar o boleto!\n"
                            + "A sequência de NossoNumero do Cresol foi utilizada totalmente.\n"
                            + "Sequência Atual: " + nossoNumero + ".\n"
                            + "Sequência Final: " + convenio.getNossoNumeroFimCresol() + ".\n"
                            + "Por Favor entre em contato com o Cresol e solicite uma nova sequência.");
        }

        // A new DTO is used because generateNossoNumero only needs to return the number;
        // beforeGenerateBoleto copies it onto the boleto.
        CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
        // Zero-padded to 11 digits, so 42 becomes "00000000042". Values longer than 11 digits are
        // not truncated.
        codigoBarrasDTO.setNossoNumero(String.format("%011d", nossoNumero));
        // The padded value is logged so it can be compared with the nossoNumero returned by
        // generateBoleto.
        log.debug("NOSSONUMERO gerado para Cresol {}", codigoBarrasDTO.getNossoNumero());

        return codigoBarrasDTO;
    }
}
