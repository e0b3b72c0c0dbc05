/*
 * Registers boletos with Sicredi, changes their due date, writes them off and issues Pix QR codes,
 * and builds the nosso número with its check digit from a per-year database sequence. The standard
 * emission and due-date calls log in with a master key to get a transaction key, which is stored
 * per convenio and sent in a token header. The hybrid boleto and write-off calls use an OAuth
 * bearer token plus an API key from AutenticacaoSicrediService, and the Pix QR call uses a client
 * certificate. Failed registration and due-date calls write ErroRegistroSicredi and
 * ErroBoletoRegistroOnline rows, with the request text passed through the requestAtual
 * thread-local. Write-off and Pix calls write an IntegracaoBoletoPixLog on every outcome, and
 * error rows, logs and new keys are saved in their own REQUIRES_NEW transactions.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicredi;

import static br.com.ralronex.tributos.domain.ParametroGeralEnum.BOLETO_SICREDI_API_PIX_URL;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.BOLETO_SICREDI_TOKEN;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.CHAVE_MASTER_SICREDI;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.PIX_SICREDI_URL;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.REMESSA_URL_SICREDI_COMANDO_INSTRUCAO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.REMESSA_URL_SICREDI_EMISSAO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.REMESSA_URL_SICREDI_LOGIN;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Agencia;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoException;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ConvenioCertificado;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.ChaveTransacaoSicredi;
import br.com.ralronex.tributos.domain.integracaoboleto.EmissaoRespostaSicredi;
import br.com.ralronex.tributos.domain.integracaoboleto.ErroRegistroSicredi;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoAlteracaoBoletoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoCancelamentoBoletoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicredi.AlteracaoVencimentoBoletoSicrediDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicredi.EmissaoBoletoPixSicrediDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicredi.EmissaoBoletoSicrediDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicredi.ErroRespostaSicrediDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicredi.QrCodePixSicrediRequestDTO;
import br.com.ralronex.tributos.dto.sicredi.SicrediPixCertificado;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.ChaveTransacaoSicrediRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.EmissaoRespostaSicrediRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.ErroRegistroSicrediRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.registroboletoonline.ErroBoletoRegistradoOnlineRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;
import br.com.ralronex.tributos.util.GeradorDigitoVerificador;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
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
 * Implements both the registered-boleto contract and the Pix contract for the Sicredi bank code.
 * The Lombok constructor takes every final field that has no initializer, while
 * restTemplateSicredi, transactionDefinition and requestAtual are created inline and shared by
 * every call on this Spring singleton.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IntegracaoBoletoSicrediService implements IntegracaoBoletoRegistrado, IntegracaoPix {

    /**
     * Bounds passed to createSequenceWithCycle; a value read outside them makes
     * gerarSequencialNossoNumero drop and recreate the sequence, and every value inside them has
     * exactly six digits.
     */
    private static final Integer SEQINICIAL_NOSSONUMERO = 200001;
    private static final Integer SEQFINAL_NOSSONUMERO = 999999;
    /**
     * Header names sent to the cobrança API by criarHeadersCobranca on the hybrid emission and
     * write-off calls.
     */
    private static final String HEADER_COOPERATIVA = "cooperativa";
    private static final String HEADER_POSTO = "posto";
    private static final String HEADER_CODIGO_BENEFICIARIO = "codigoBeneficiario";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_X_API_KEY = "x-api-key";
    /**
     * Appended to the BOLETO_SICREDI_API_PIX_URL value; hybrid emission posts to it directly and
     * write-off adds /{nossoNumero}/baixa.
     */
    private static final String PATH_COBRANCA_BOLETO = "/cobranca/boleto/v1/boletos";
    /**
     * Compared against the lower-cased error text in isBoletoJaBaixado, so it must stay lower case
     * for the match to work.
     */
    private static final String MENSAGEM_TITULO_JA_BAIXADO = "já baixado";
    private static final String RECURSO_BAIXA = "/baixa";
    /**
     * Timeouts for restTemplateSicredi: 5 s to connect and 30 s to read a response. Pix QR calls
     * build a separate RestTemplate and do not go through these values.
     */
    private static final int CONNECT_TIMEOUT_SICREDI_MS = 5000;
    private static final int READ_TIMEOUT_SICREDI_MS = 30000;

    private final ParametroGeralService parametroGeralService;

    private final ChaveTransacaoSicrediRepository chaveTransacaoSicrediRepository;

    /**
     * One RestTemplate shared by the login, emission, due-date and write-off calls.
     */
    private final RestTemplate restTemplateSicredi = RestTemplateUtils.getRestTemplateComTimeout(CONNECT_TIMEOUT_SICREDI_MS, READ_TIMEOUT_SICREDI_MS);

    /**
     * Serializes requests and responses to text for the error rows and logs, and parses Sicredi
     * error bodies in converterErroResposta.
     */
    private final ObjectMapper mapper;

    private final ErroRegistroSicrediRepository erroRegistroSicrediRepository;

    private final EmissaoRespostaSicrediRepository emissaoRespostaSicrediRepository;

    private final PlatformTransactionManager transactionManager;

    /**
     * With REQUIRES_NEW, each TransactionTemplate built from this definition suspends any caller
     * transaction and commits on its own. Error rows, Pix logs and new transaction keys therefore
     * stay saved even when the caller rolls back after the exception these methods throw.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    private final ErroBoletoRegistradoOnlineRepository erroBoletoRegistradoOnlineRepository;

    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    /**
     * Holds the text of the last request built on the current thread, so saveErroSicredi can
     * attach it to the error record. Each public entry point resets it so an earlier call's
     * request is not recorded.
     */
    private final ThreadLocal<String> requestAtual = new ThreadLocal<>();

    /**
     * Supplies OAuth access tokens for the cobrança API, looked up by convenio and cooperativa,
     * and for the Pix API, obtained with a client certificate.
     */
    private final AutenticacaoSicrediService autenticacaoSicrediService;

    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;

    /**
     * Fallback source of the Pix client certificate when a convenio has none of its own.
     */
    private final ParametroPixRepository parametroPixRepository;

    /**
     * Registers a boleto and returns its barcode and digitable line. It takes the hybrid Pix route
     * when the convenio's boletoHibridoComPix flag is TRUE; a null flag counts as false because
     * TRUE.equals(null) is false.
     */
    @Override
    public CodigoBarrasDTO generateBoleto(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
        Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
        ParametroCNAB240 parametroCNAB240 = boletoRegistradoRequestDTO.getParametrosCNAB240();

        // Cleared before the hybrid branch, so neither route can record a request text left on
        // this thread by an earlier call.
        requestAtual.remove();

        if (TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix())) {
            return generateBoletoHibrido(boleto, parametroCNAB240);
        }

        // Declared outside the try so the catch blocks can record the key in use and finally can
        // see whether an error record was built.
        ChaveTransacaoSicredi chaveTransacao = null;
        ErroRegistroSicredi erroRegistroSicredi = null;
        String stackTraceIntegracao = null;

        // Início do bloco de requisição.
        try {
            // Validando a entidade Bloqueto e os objetos internos.
            this.validarModeloBoletoEntidadeRegistro(boleto);

            // Obtendo a chave de transação do Sicredi.
            chaveTransacao = this.getChaveTransacao(boleto);

            // Convertendo o boleto em DTO.
            EmissaoBoletoSicrediDTO dto = EmissaoBoletoSicrediDTO.from(boleto, parametroCNAB240);

            // Criando o header da requisição.
            HttpHeaders headers = new HttpHeaders();
            // The transaction key, not the master key, authenticates emission; the master key goes
            // only to the login call in gerarChaveTransacao.
            headers.set("token", chaveTransacao.getChave());
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<EmissaoBoletoSicrediDTO> httpEntity = new HttpEntity<>(dto, headers);

            // The emission URL is read per convenio. A missing or empty value throws
            // ParametroNaoEncontradoException, which the generic catch records.
            String urlEmissao = this.getParametro(REMESSA_URL_SICREDI_EMISSAO, boleto.getModeloBloqueto().getConvenio());

            // Serializing the whole HttpEntity captures both headers and body. A serialization
            // failure is only logged, so the request still goes out, and an error record would
            // then carry no request text.
            try {
                this.requestAtual.set("POST to " + urlEmissao + ": " + mapper.writeValueAsString(httpEntity));
            } catch (Exception e) {
                log.error("Erro ao converter a requisição em string", e);
            }

            // Errors raised as RestException go to the first catch and carry the Sicredi body in
            // their message; any other failure goes to the generic catch.
            @SuppressWarnings("squid:S1602")
            JsonNode response = this.restTemplateSicredi.exchange(urlEmissao, HttpMethod.POST, httpEntity, JsonNode.class).getBody();
            // Saved in the caller's transaction before the response fields are read. If this save
            // throws, the generic catch writes an error record and rethrows, although the POST had
            // already succeeded.
            this.saveEmissaoResposta(response, boleto);

            // Get Body.
            CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
            // JsonNode.get returns null for an absent field, so a response without codigoBarra or
            // linhaDigitavel throws NullPointerException here and ends in the generic catch.
            codigoBarrasDTO.setCodigoBarras(response.get("codigoBarra").asText());
            codigoBarrasDTO.setLinhaDigitavel(response.get("linhaDigitavel").asText());
            // Splits the 47-character digitable line into five display fields: 0-9, 10-20, 21-31,
            // the single character at 32, and 33-46. StringUtils.substring clamps to the string
            // length, so a shorter line yields short or empty fields instead of an exception.
            codigoBarrasDTO.setCampo1(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 0, 10));
            codigoBarrasDTO.setCampo2(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 10, 21));
            codigoBarrasDTO.setCampo3(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 21, 32));
            codigoBarrasDTO.setCampo4(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 32, 33));
            codigoBarrasDTO.setCampo5(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 33, 47));
            // Nosso número and its digit come from the boleto itself, filled by
            // beforeGenerateBoleto, and not from the response.
            codigoBarrasDTO.setNossoNumero(boleto.getNossoNumero());
            codigoBarrasDTO.setDvNossoNumero(boleto.getDvNossoNumero());
            codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();

            return codigoBarrasDTO;

        } catch (RestException e) {
            // The error body is parsed for code, message and parameter. When parsing fails,
            // converterErroResposta keeps the raw body, and the message falls back to
            // e.getMessage() when no concatenated errors are present.
            ErroRespostaSicrediDTO erroDTO = this.converterErroResposta(e.getMessage());
            String mensagem = Optional.ofNullable(erroDTO.getErrosConcatenado()).orElse(e.getMessage());
            String codigo = erroDTO.getCodigoFormatado();
            String parametro = erroDTO.getParametro();

            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            // The key is null when the failure happened before a key was obtained, for example a
            // failed login.
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(mensagem);
            erroRegistroSicredi.setCodigo(codigo);
            erroRegistroSicredi.setParametro(parametro);
            erroRegistroSicredi.setCodigoHttp(e.getStatus().value());
            // The stack trace is flattened to one frame per line and stored as the detalhes of
            // ErroBoletoRegistroOnline.
            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                .map(StackTraceElement::toString)
                .collect(Collectors.joining("\n"));

            // The text joins code, message and parameter with " - ", and a null part appears as
            // "null". The sibling catch (Exception) below does not intercept this throw.
            throw new BoletoException("Erro ao enviar o boleto registrado para SICREDI: " + codigo + " - "
                + mensagem + " - " + parametro);
        } catch (Exception e) {
            // Non-HTTP failures, such as validation, a missing parameter or an unreadable
            // response, get an error row holding only the message, and the original exception is
            // rethrown unchanged.
            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(e.getMessage());
            erroRegistroSicredi.setCodigo(null);
            erroRegistroSicredi.setParametro(null);
            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                .map(StackTraceElement::toString)
                .collect(Collectors.joining("\n"));

            throw e;
        } finally {
            // Runs on success too, but saveErroSicredi writes nothing when no error record was
            // built.
            this.saveErroSicredi(erroRegistroSicredi, boleto, stackTraceIntegracao);
        }
    }

    /**
     * Builds the eight-character nosso número from the last two digits of the year followed by a
     * six-digit sequence value; for example, year 2024 and value 200001 give 24200001.
     */
    private String gerarNossoNumero(final Bloqueto boleto) {
        String exercicioBloqueto = boleto.getExercicioBloqueto().toString();
        String bloquetoCincoDigitos = this.gerarSequencialNossoNumero(exercicioBloqueto);

        // A value in the sequence range already has six digits; a longer one drops its last five
        // characters before padding.
        if (StringUtils.length(bloquetoCincoDigitos.toString()) > 6) {
            bloquetoCincoDigitos = bloquetoCincoDigitos.substring(0, bloquetoCincoDigitos.length() - 5);
        }

        // substring(2, 4) needs a year text of at least four characters and throws on shorter
        // text. leftPad only changes values shorter than six digits.
        String nossoNumero = exercicioBloqueto.substring(2, 4).concat(StringUtils.leftPad(bloquetoCincoDigitos, 6, '0'));

        return nossoNumero;
    }

    /**
     * Returns the next value of a per-year database sequence and creates the sequence on first
     * use; for example, year 2024 uses s05sicrediseq_2024.
     */
    private String gerarSequencialNossoNumero(final String exercicioBloqueto) {
        String nomeSequence = "s05sicrediseq_" + exercicioBloqueto;
        Boolean sequenceExists = this.sequenceGeneratorRepository.sequenceExistsBySequenceName(nomeSequence);

        // Reading the next value consumes it, so an out-of-range value is discarded along with the
        // sequence.
        Long currentSequenceValue = sequenceExists ? this.sequenceGeneratorRepository.getNextVal(nomeSequence) : null;

        boolean isCurrentSequenceValid = sequenceExists
                && currentSequenceValue != null
                && currentSequenceValue >= SEQINICIAL_NOSSONUMERO
                && currentSequenceValue <= SEQFINAL_NOSSONUMERO;

        if (isCurrentSequenceValid) {
            return currentSequenceValue.toString();
        }

        // A sequence that returned a value outside 200001..999999 is dropped, so the next value
        // comes from a sequence built with SEQINICIAL_NOSSONUMERO and SEQFINAL_NOSSONUMERO.
        if (sequenceExists && !isCurrentSequenceValid) {
            this.sequenceGeneratorRepository.dropSequence(nomeSequence);
        }

        // Reached both when no sequence existed and after a drop.
        this.sequenceGeneratorRepository.createSequenceWithCycle(nomeSequence, SEQINICIAL_NOSSONUMERO, SEQFINAL_NOSSONUMERO);

        return this.sequenceGeneratorRepository.getNextVal(nomeSequence).toString();
    }

    /**
     * Computes the one-digit check digit over agency (4 characters), posto (2), cedente (5) and
     * the nosso número. For example, 0101 + 02 + 12345 + 24200001 give the 19-character input
     * 0101021234524200001.
     */
    private String gerarDVNossoNumero(final Bloqueto boleto, final String nossoNumero) {
        String agencia = Optional.ofNullable(boleto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .map(Convenio::getContaBancaria)
                .map(ContaBancaria::getAgencia)
                .map(Agencia::getAgencia)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar a agencia"));

        String posto = Optional.ofNullable(boleto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .map(Convenio::getCodigoPosto)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar o código posto"));

        String cedente = Optional.ofNullable(boleto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .map(Convenio::getCodigoCedente)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar o código de cedente"));

        // substring takes the leading characters and throws StringIndexOutOfBoundsException if
        // agency has fewer than 4, posto fewer than 2 or cedente fewer than 5 characters. After
        // substring succeeds, each piece is already full length, so leftPad adds nothing.
        StringBuilder nossoNumeroDVCheck = new StringBuilder()
            .append(StringUtils.leftPad(agencia.substring(0, 4), 4, '0'))
            .append(StringUtils.leftPad(posto.substring(0, 2), 2, '0'))
            .append(StringUtils.leftPad(cedente.substring(0, 5), 5, '0'))
            .append(nossoNumero);

        Integer nossoNumeroDV = GeradorDigitoVerificador.geradorDigitoVerificadorMod11(nossoNumeroDVCheck.toString());

        // A mod-11 result above 9 cannot fit in one digit, so it is replaced by 0.
        if (nossoNumeroDV > 9) {
            nossoNumeroDV = 0;
        }

        return String.valueOf(nossoNumeroDV);
    }

    @Override
    public TipoCodigoBarras getTipoCodigoBarras() {
        return TipoCodigoBarras.BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO;
    }

    /**
     * Writes two rows, each in its own REQUIRES_NEW transaction: the Sicredi-specific record, and
     * the generic online-registration record with request and response bytes, time, boleto id and
     * stack trace. A null record means success, and nothing is written.
     */
    private void saveErroSicredi(final ErroRegistroSicredi erroRegistroSicredi, final Bloqueto boleto, final String observacoes) {
        if (Objects.nonNull(erroRegistroSicredi)) {
            // If this first save throws, the second is skipped, and the new exception leaves the
            // caller's finally in place of the one being thrown.
            new TransactionTemplate(this.transactionManager, this.transactionDefinition).execute(status ->
                    this.erroRegistroSicrediRepository.save(erroRegistroSicredi));

            new TransactionTemplate(this.transactionManager, this.transactionDefinition).execute(status -> {
                ErroBoletoRegistroOnline erroBoletoRegistroOnline = new ErroBoletoRegistroOnline();
                // The request text is whatever requestAtual held when the call failed: the
                // emission or due-date request, or the login request if getting a key failed.
                // getBytes uses the platform default charset.
                erroBoletoRegistroOnline.setRequest(Optional.ofNullable(this.requestAtual.get()).map(String::getBytes).orElse(null));
                erroBoletoRegistroOnline.setResponse(Optional.ofNullable(erroRegistroSicredi.getResponseBody()).map(String::getBytes).orElse(null));
                erroBoletoRegistroOnline.setDataHoraIntegracao(LocalDateTime.now());
                erroBoletoRegistroOnline.setIdBoleto(boleto.getId());
                erroBoletoRegistroOnline.setDetalhes(observacoes);

                return this.erroBoletoRegistradoOnlineRepository.save(erroBoletoRegistroOnline);
            });
        }
    }

    /**
     * Exposes the shared timeout RestTemplate; callers get the same instance used by this service.
     */
    public RestTemplate getRestTemplateSicredi() {
        return this.restTemplateSicredi;
    }

    /**
     * Returns a stored unexpired key for the boleto's convenio, or logs in for a new one.
     */
    private ChaveTransacaoSicredi getChaveTransacao(final Bloqueto boleto) {
        // Get a Chave Ativa
        ChaveTransacaoSicredi chaveTransacao = this.getChaveTransacaoAtiva(boleto);

        if (Objects.nonNull(chaveTransacao)) {
            return chaveTransacao;
        }

        // Recheck
        return this.getChaveTransacaoComRecheck(boleto);
    }

    /**
     * Checks once more for an active key just before logging in. It then calls the login endpoint
     * and stores the new key in its own committed transaction, so later calls can find it.
     */
    private ChaveTransacaoSicredi getChaveTransacaoComRecheck(final Bloqueto boleto) {
        // Chave recheck
        ChaveTransacaoSicredi chaveTransacaoAtiva = this.getChaveTransacaoAtiva(boleto);

        if (Objects.nonNull(chaveTransacaoAtiva)) {
            return chaveTransacaoAtiva;
        }

        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        String urlLogin = this.getParametro(REMESSA_URL_SICREDI_LOGIN, convenio);
        String chaveMaster = this.getParametro(CHAVE_MASTER_SICREDI, convenio);
        ChaveTransacaoSicredi chaveTransacaoSicredi = this.gerarChaveTransacao(urlLogin, chaveMaster, convenio);

        return new TransactionTemplate(this.transactionManager, this.transactionDefinition)
            .execute(status -> this.chaveTransacaoSicrediRepository.save(chaveTransacaoSicredi));
    }

    /**
     * Stores the emission response together with the boleto's identifiers. Both emission routes
     * use it, so the barcode is read from codigoBarra (standard route) or codigoBarras (hybrid
     * route). linhaDigitavel and nossoNumero are required: if either is absent, get returns null
     * and asText throws.
     */
    private void saveEmissaoResposta(final JsonNode response, final Bloqueto boleto) {
        String jsonRetorno = null;

        try {
            // If serialization fails, the row is still saved with a null raw response.
            jsonRetorno = mapper.writeValueAsString(response);
        } catch (JsonProcessingException e) {
            log.error("Erro ao converter o json em string", e);
        }

        EmissaoRespostaSicredi emissaoRespostaSicredi = new EmissaoRespostaSicredi();
        emissaoRespostaSicredi.setLinhaDigitavel(response.get("linhaDigitavel").asText());
        emissaoRespostaSicredi.setNomeBeneficiario(Optional.ofNullable(response.get("nomeBeneficiario")).map(JsonNode::asText).orElse(null));
        emissaoRespostaSicredi.setDataDocumento(Optional.ofNullable(response.get("dataDocumento")).map(JsonNode::asText).orElse(null));
        emissaoRespostaSicredi.setSeuNumero(Optional.ofNullable(response.get("seuNumero")).map(JsonNode::asText).orElse(null));
        // On the hybrid route the boleto's nosso número was just set from this response, so the
        // two fields match there.
        emissaoRespostaSicredi.setNossoNumero(boleto.getNossoNumero());
        emissaoRespostaSicredi.setNossoNumeroRetornado(response.get("nossoNumero").asText());
        emissaoRespostaSicredi.setValorDocumento(Optional.ofNullable(response.get("valorDocumento")).map(JsonNode::asText).orElse(null));
        emissaoRespostaSicredi.setCodigoBarra(Optional.ofNullable(response.get("codigoBarra"))
                .map(JsonNode::asText)
                .orElse(Optional.ofNullable(response.get("codigoBarras"))
                        .map(JsonNode::asText)
                        .orElse(null))
        );
        emissaoRespostaSicredi.setResponse(jsonRetorno);
        emissaoRespostaSicredi.setBloqueto(boleto.getBloqueto());
        emissaoRespostaSicredi.setExercicioBloqueto(boleto.getExercicioBloqueto());
        // Only the hybrid route sets txid and QR code on the boleto before this call; on the
        // standard route these are whatever the boleto already held.
        emissaoRespostaSicredi.setTxid(boleto.getTxidPix());
        emissaoRespostaSicredi.setQrCode(boleto.getTextoQrCode());

        this.emissaoRespostaSicrediRepository.save(emissaoRespostaSicredi);
    }

    /**
     * Logs in with the master key in the token header and an empty body. It builds an unsaved key
     * entity from the chaveTransacao and dataExpiracao fields of the response.
     */
    private ChaveTransacaoSicredi gerarChaveTransacao(final String urlLogin, final String chaveMaster, final Convenio convenio) {
        // Criando o header da requisição.
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", chaveMaster);
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> objectHttpEntity = new HttpEntity<>(headers);

        try {
            // Set so that saveErroSicredi records this request if the login fails; a later
            // emission or due-date request overwrites it.
            this.requestAtual.set("POST to " + urlLogin + ": headers: " + mapper.writeValueAsString(objectHttpEntity));
        } catch (Exception e) {
            log.error("Erro ao converter a requisição em string", e);
        }

        @SuppressWarnings("squid:S1602")
        JsonNode response = this.restTemplateSicredi.exchange(urlLogin, HttpMethod.POST, objectHttpEntity, JsonNode.class).getBody();

        String chaveTransacao = response.get("chaveTransacao").asText();
        String dataExpiracao = response.get("dataExpiracao").asText();

        ChaveTransacaoSicredi chaveTransacaoSicredi = new ChaveTransacaoSicredi();
        chaveTransacaoSicredi.setChave(chaveTransacao);
        chaveTransacaoSicredi.setExpiracaoStr(dataExpiracao);
        // Keeps both the raw expiry text and its parsed form. ISO_DATE_TIME accepts a trailing
        // offset or zone, but the LocalDateTime keeps only the local date and time, which the
        // active-key query compares against LocalDateTime.now().
        chaveTransacaoSicredi.setExpiracao(LocalDateTime.parse(dataExpiracao, DateTimeFormatter.ISO_DATE_TIME));
        chaveTransacaoSicredi.setConvenio(Optional.ofNullable(convenio).orElse(null));

        return chaveTransacaoSicredi;
    }

    /**
     * Reads a parameter for the convenio in the tributary module. Null and empty values both throw
     * ParametroNaoEncontradoException naming the parameter's description.
     */
    private String getParametro(final ParametroGeralEnum parametro, final Convenio convenio) {
        String paramValueAsString = this.parametroGeralService.getParamValueAsString(convenio, parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (StringUtils.isEmpty(paramValueAsString)) {
            throw new ParametroNaoEncontradoException(parametro.getDescricao());
        }

        return paramValueAsString;
    }

    /**
     * Asks the repository for the convenio's keys that are still valid now and takes the first; an
     * empty list returns null, which leads to a login.
     */
    private ChaveTransacaoSicredi getChaveTransacaoAtiva(final Bloqueto boleto) {
        List<ChaveTransacaoSicredi> chaves = this.chaveTransacaoSicrediRepository.findChaveTransacaoAtiva(LocalDateTime.now(), boleto.getModeloBloqueto().getConvenio());

        return chaves.isEmpty() ? null : chaves.get(0);
    }

    /**
     * Converte o JSON de erro retornado pelo Sicredi para o DTO correspondente.
     *
     * @param json JSON de erro retornado pela API
     * @return ErroRespostaSicrediDTO com os erros parseados
     */
    private ErroRespostaSicrediDTO converterErroResposta(final String json) {
        try {
            return this.mapper.readValue(json, ErroRespostaSicrediDTO.class);
        } catch (JsonProcessingException e) {
            log.warn("Não foi possível converter o JSON de erro do Sicredi: {}", e.getMessage());
            // Text that does not fit the DTO, such as plain text or HTML, ends up here; the raw
            // text is kept as mensagem so callers still have something to show.
            ErroRespostaSicrediDTO erroDTO = new ErroRespostaSicrediDTO();
            erroDTO.setMensagem(json);
            return erroDTO;
        }
    }

    /**
     * Fills nosso número and its digit only when the field is blank, so a boleto that already has
     * one keeps it and no sequence value is used.
     */
    @Override
    public void beforeGenerateBoleto(Bloqueto boleto) {
        if (StringUtils.isBlank(boleto.getNossoNumero())) {
            CodigoBarrasDTO codigoBarrasDTO = this.generateNossoNumero(boleto);

            // The stored nosso número already ends with the digit; for example, with digit 5 it is
            // 242000015, and the 5 is also stored separately.
            boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
            boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
        }
    }

    /**
     * Requires the boleto's exercício. The result is the eight-character base plus its digit; for
     * example, 24200001 with digit 5 becomes nossoNumero 242000015 and dvNossoNumero 5.
     */
    @Override
    public CodigoBarrasDTO generateNossoNumero(final Bloqueto boleto) {
        if (Objects.isNull(boleto.getExercicioBloqueto())) {
            throw new EloValidationException("É necessário o exercício do bloqueto para gerar o nosso número.");
        }

        CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
        log.debug("Iniciou a geração do nosso número para o SICREDI");
        // The sequence value comes first because the digit is computed over the generated number.
        String nossoNumero = this.gerarNossoNumero(boleto);
        String dv = this.gerarDVNossoNumero(boleto, nossoNumero);
        codigoBarrasDTO.setNossoNumero(nossoNumero + dv);
        codigoBarrasDTO.setDvNossoNumero(dv);

        log.debug("Finalizou a geração do nosso número para o SICREDI");
        log.debug("NOSSONUMERO + DIV SICREDI: {}/{}", codigoBarrasDTO.getNossoNumero(), codigoBarrasDTO.getDvNossoNumero());

        return codigoBarrasDTO;
    }

    /**
     * Sends a due-date change through the transaction-key route and returns the code, parameter
     * and message of Sicredi's reply. Failures are recorded and thrown in the same way as in
     * generateBoleto.
     */
    @Override
    public ResultadoAlteracaoBoletoDTO updateVencimentoBoleto(final Bloqueto boleto, final LocalDate vencimento) {
        ChaveTransacaoSicredi chaveTransacao = null;
        ErroRegistroSicredi erroRegistroSicredi = null;
        String stackTraceIntegracao = null;
        // Cleared so that an error record never carries a request from an earlier call on this
        // thread.
        this.requestAtual.remove();

        try {
            chaveTransacao = this.getChaveTransacao(boleto);

            AlteracaoVencimentoBoletoSicrediDTO dto = AlteracaoVencimentoBoletoSicrediDTO.from(boleto, vencimento);

            // Criando o header da requisição.
            HttpHeaders headers = new HttpHeaders();
            headers.set("token", chaveTransacao.getChave());
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<AlteracaoVencimentoBoletoSicrediDTO> httpEntity = new HttpEntity<>(dto, headers);

            // The command URL is a required general parameter read with a null convenio, so it is
            // not looked up per convenio as the emission URL is.
            String urlComandoInstrucao = parametroGeralService.getParametroObrigatorio(REMESSA_URL_SICREDI_COMANDO_INSTRUCAO, ModuloEnum.MODULO_TRIBUTARIO.getValue(), null);

            try {
                this.requestAtual.set("POST to " + urlComandoInstrucao + ": " + mapper.writeValueAsString(httpEntity));
            } catch (Exception e) {
                log.error("Erro ao converter a requisição em string", e);
            }

            JsonNode response = this.restTemplateSicredi.exchange(urlComandoInstrucao, HttpMethod.POST, httpEntity, JsonNode.class).getBody();

            ResultadoAlteracaoBoletoDTO resultadoDto = new ResultadoAlteracaoBoletoDTO();
            // All three fields are required in the reply; a missing one throws
            // NullPointerException from asText and becomes an error record.
            resultadoDto.setCodigo(response.get("codigo").asText());
            resultadoDto.setParametro(response.get("parametro").asText());
            resultadoDto.setMensagem(response.get("mensagem").asText());

            return resultadoDto;

        } catch (RestException e) {
            ErroRespostaSicrediDTO erroDTO = this.converterErroResposta(e.getMessage());
            String mensagem = Optional.ofNullable(erroDTO.getErrosConcatenado()).orElse(e.getMessage());
            String codigo = erroDTO.getCodigoFormatado();
            String parametro = erroDTO.getParametro();

            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(mensagem);
            erroRegistroSicredi.setCodigo(codigo);
            erroRegistroSicredi.setParametro(parametro);
            erroRegistroSicredi.setCodigoHttp(e.getStatus().value());
            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                .map(StackTraceElement::toString)
                .collect(Collectors.joining("\n"));
            // Rethrown as BoletoException with code, message and parameter; the sibling catch
            // below does not intercept it.
            throw new BoletoException(format("Erro ao alterar o vencimento do boleto registrado SICREDI: %s - %s - %s", codigo, mensagem, parametro));
        } catch (Exception e) {
            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(e.getMessage());
            erroRegistroSicredi.setCodigo(null);
            erroRegistroSicredi.setParametro(null);
            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                .map(StackTraceElement::toString)
                .collect(Collectors.joining("\n"));

            throw e;
        } finally {
            this.saveErroSicredi(erroRegistroSicredi, boleto, stackTraceIntegracao);
        }
    }

    /**
     * Writes off (baixa) the boleto at Sicredi with a PATCH and saves an IntegracaoBoletoPixLog
     * row on every outcome. An error saying the boleto is already written off counts as a
     * successful cancellation.
     */
    @Override
    public ResultadoCancelamentoBoletoDTO cancelarBoleto(final Bloqueto boleto) {
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CANCELAR_BOLETO);

        try {
            integracaoBoletoPixLog.setBloqueto(boleto.getId());
            integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
            // These validations throw EloValidationException inside the try, so the generic catch
            // turns them into a RestException with status 500.
            Convenio convenio = Optional.ofNullable(boleto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar o convênio do boleto"));
            String cooperativa = Optional.ofNullable(convenio.getContaBancaria())
                .map(ContaBancaria::getAgencia)
                .map(Agencia::getAgencia)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar a agencia"));
            String urlApi = parametroGeralService.getParamValueAsString(BOLETO_SICREDI_API_PIX_URL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            String tokenApiKey = parametroGeralService.getParamValueAsString(convenio, BOLETO_SICREDI_TOKEN, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            // The OAuth token is obtained for this convenio and cooperativa, where cooperativa is
            // the agency number taken from the convenio's bank account.
            String acessToken = autenticacaoSicrediService.getAccessToken(urlApi, convenio.getNumeroConvenio(), cooperativa, convenio);
            // For nosso número 242000015 the URL is the API base followed by
            // /cobranca/boleto/v1/boletos/242000015/baixa. A null API base makes concat throw
            // NullPointerException.
            String urlBaixa = urlApi.concat(PATH_COBRANCA_BOLETO).concat("/").concat(boleto.getNossoNumero()).concat(RECURSO_BAIXA);

            HttpHeaders headers = criarHeadersCobranca(convenio, cooperativa, acessToken, tokenApiKey);

            // The body is an empty map, which the mapper serializes as {} for both the log and the
            // request.
            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(Collections.emptyMap(), headers);

            // Request details go onto the log before the call, so a failed call still records what
            // was sent.
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setUrlRequest(urlBaixa);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.PATCH);

            JsonNode response = this.restTemplateSicredi.exchange(urlBaixa, HttpMethod.PATCH, requestEntity, JsonNode.class).getBody();

            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            return ResultadoCancelamentoBoletoDTO.fromJsonNodeSicredi(response);

        } catch (RestException e) {
            // The parsed message is checked for the already-written-off text. For example, "Título
            // já baixado" lowercases to a string containing it, so the method returns a cancelled
            // result instead of throwing.
            ErroRespostaSicrediDTO erroDTO = this.converterErroResposta(e.getMessage());
            String mensagem = Optional.ofNullable(erroDTO.getErrosConcatenado()).orElse(e.getMessage());

            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(mensagem);

            if (isBoletoJaBaixado(mensagem)) {
                log.info("Boleto {} já estava baixado no Sicredi, tratando como cancelamento efetivado.", boleto.getId());
                return ResultadoCancelamentoBoletoDTO.isCancelado();
            }

            // Any other HTTP error becomes a BoletoException carrying the parsed message.
            throw new BoletoException("Erro ao cancelar o boleto registrado SICREDI: " + mensagem);

        } catch (Exception e) {
            // Non-HTTP failures, including the validations above and JSON serialization, are
            // wrapped as RestException 500 with the original exception as cause.
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);

        } finally {
            // Saved on success, on the already-written-off path and on failure alike.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    private boolean isBoletoJaBaixado(final String mensagem) {
        return mensagem != null && mensagem.toLowerCase().contains(MENSAGEM_TITULO_JA_BAIXADO);
    }

    /**
     * Saves the log in its own transaction and swallows any error, so a logging failure never
     * replaces the result or the exception of the integration call.
     */
    private void salvarIntegracaoBoletoPixLog(final IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        try {
            new TransactionTemplate(this.transactionManager, this.transactionDefinition).execute(status -> this.integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Registers a boleto with Pix through the cobrança API, using an OAuth token and an API key.
     * Sicredi assigns the nosso número, txid and QR code, and these are written back onto the
     * boleto before the response is saved.
     */
    private CodigoBarrasDTO generateBoletoHibrido(final Bloqueto boleto, final ParametroCNAB240 parametroCNAB240) {
        ErroRegistroSicredi erroRegistroSicredi = null;
        String stackTraceIntegracao = null;

        try {
            Convenio convenio = boleto.getModeloBloqueto().getConvenio();
            String cooperativa = Optional.ofNullable(boleto.getModeloBloqueto())
                    .map(ModeloBoleto::getConvenio)
                    .map(Convenio::getContaBancaria)
                    .map(ContaBancaria::getAgencia)
                    .map(Agencia::getAgencia)
                    .orElseThrow(() -> new EloValidationException("Não foi possível localizar a agencia"));
            // The API base URL is a general parameter, while the API key is read per convenio.
            String urlApi = parametroGeralService.getParamValueAsString(BOLETO_SICREDI_API_PIX_URL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            String tokenApiKey = parametroGeralService.getParamValueAsString(convenio, BOLETO_SICREDI_TOKEN, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            String acessToken = autenticacaoSicrediService.getAccessToken(urlApi, convenio.getNumeroConvenio(), cooperativa, convenio);
            String urlEmissao = urlApi.concat(PATH_COBRANCA_BOLETO);

            HttpHeaders headers = criarHeadersCobranca(convenio, cooperativa, acessToken, tokenApiKey);

            EmissaoBoletoPixSicrediDTO dto = EmissaoBoletoPixSicrediDTO.from(boleto, parametroCNAB240);

            HttpEntity<EmissaoBoletoPixSicrediDTO> httpEntity = new HttpEntity<>(dto, headers);

            try {
                this.requestAtual.set("POST to " + urlEmissao + ": " + mapper.writeValueAsString(httpEntity));
            } catch (Exception e) {
                log.error("Erro ao converter a requisição em string", e);
            }

            JsonNode response = this.restTemplateSicredi.exchange(urlEmissao, HttpMethod.POST, httpEntity, JsonNode.class).getBody();
            // The returned nosso número replaces the boleto's own, and its last character becomes
            // the digit; for example, 242000015 gives digit 5. An empty value makes substring
            // throw.
            String nossoNumeroResponse = response.get("nossoNumero").asText();

            boleto.setNossoNumero(nossoNumeroResponse);
            boleto.setDvNossoNumero(nossoNumeroResponse.substring(nossoNumeroResponse.length() - 1));
            // Set before saveEmissaoResposta, which reads txid and QR code from the boleto.
            boleto.setTxidPix(response.get("txid").asText());
            boleto.setTextoQrCode(response.get("qrCode").asText());

            this.saveEmissaoResposta(response, boleto);

            CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
            // This API returns the barcode as codigoBarras, not as codigoBarra as on the
            // transaction-key route.
            codigoBarrasDTO.setCodigoBarras(response.get("codigoBarras").asText());
            codigoBarrasDTO.setLinhaDigitavel(response.get("linhaDigitavel").asText());
            codigoBarrasDTO.setCampo1(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 0, 10));
            codigoBarrasDTO.setCampo2(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 10, 21));
            codigoBarrasDTO.setCampo3(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 21, 32));
            codigoBarrasDTO.setCampo4(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 32, 33));
            codigoBarrasDTO.setCampo5(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 33, 47));
            codigoBarrasDTO.setNossoNumero(boleto.getNossoNumero());
            codigoBarrasDTO.setDvNossoNumero(boleto.getDvNossoNumero());
            codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();

            return codigoBarrasDTO;

        } catch (RestException e) {
            ErroRespostaSicrediDTO erroDTO = this.converterErroResposta(e.getMessage());
            String mensagem = Optional.ofNullable(erroDTO.getErrosConcatenado()).orElse(e.getMessage());

            // This route uses no transaction key, so this error record leaves the key and the
            // parameter empty.
            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(mensagem);
            erroRegistroSicredi.setCodigo(erroDTO.getCodigoFormatado());
            erroRegistroSicredi.setCodigoHttp(e.getStatus().value());
            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));

            // The message carries only the parsed Sicredi text, without code or parameter.
            throw new BoletoException("Erro ao enviar o boleto registrado para SICREDI: " + mensagem);
        } catch (Exception e) {
            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(e.getMessage());
            erroRegistroSicredi.setCodigo(null);
            erroRegistroSicredi.setParametro(null);
            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));

            throw e;
        } finally {
            this.saveErroSicredi(erroRegistroSicredi, boleto, stackTraceIntegracao);
        }
    }

    /**
     * Sends a cobv charge for the boleto's txid with a PUT authenticated by a client certificate
     * and returns the copy-and-paste text and the txid. A log row is saved on every outcome.
     */
    @Override
    public IntegracaoPixResponseDTO generateQrCodePix(final Bloqueto boleto) {
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);
        try {
            integracaoBoletoPixLog.setBloqueto(boleto.getId());

            Convenio convenio = boleto.getModeloBloqueto().getConvenio();
            // The URL is the PIX_SICREDI_URL value followed by /api/v2/cobv/ and the txid produced
            // by boleto.generateTxIdPix().
            final String urlRequest = String.format("%s/api/v2/cobv/%s",
                    this.parametroGeralService.getParamValueAsString(PIX_SICREDI_URL, ModuloEnum.MODULO_TRIBUTARIO.getValue()),
                    boleto.generateTxIdPix());

            // The same certificate both obtains the token and builds the RestTemplate used for the
            // call.
            SicrediPixCertificado certificado = this.resolveCertificadoSicredi(convenio);
            String accessToken = this.autenticacaoSicrediService.getAccessTokenWithCertificate(
                    certificado.getCertificado(),
                    certificado.getSenhaCertificado(),
                    certificado.getNomeArquivoCertificado(),
                    convenio);

            final HttpHeaders headersRequest = new HttpHeaders();
            headersRequest.setContentType(MediaType.APPLICATION_JSON);
            headersRequest.set(HttpHeaders.AUTHORIZATION, String.format("Bearer %s", accessToken));

            QrCodePixSicrediRequestDTO bodyRequest = QrCodePixSicrediRequestDTO.from(boleto);
            // This request is local, so Pix calls never touch the text used by saveErroSicredi.
            final HttpEntity<QrCodePixSicrediRequestDTO> request = new HttpEntity<>(bodyRequest, headersRequest);

            final HttpMethod httpMethod = HttpMethod.PUT;

            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(request.getBody()));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(urlRequest);

            // A new certificate-bound RestTemplate is built for each call; restTemplateSicredi and
            // its timeouts are not used here.
            @SuppressWarnings("squid:S1602")
            JsonNode response = RestTemplateUtils.getRestTemplateComCertificado(
                    certificado.getCertificado(),
                    certificado.getSenhaCertificado(),
                    certificado.getNomeArquivoCertificado()
            ).exchange(urlRequest, httpMethod, request, JsonNode.class).getBody();

            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();
            // pixCopiaECola and txid are required in the reply; a missing one throws
            // NullPointerException and is reported as status 500.
            resultDto.setTextoQrCode(response.get("pixCopiaECola").asText());
            resultDto.setTxid(response.get("txid").asText());

            return resultDto;

        } catch (RestException e) {
            ErroRespostaSicrediDTO erroDTO = this.converterErroResposta(e.getMessage());
            String mensagemErro = Optional.ofNullable(erroDTO.getErrosConcatenado()).orElse(e.getMessage());

            integracaoBoletoPixLog.setDescricaoErro(mensagemErro);
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());

            // The Sicredi status is kept, and only the message is replaced by the parsed error
            // text.
            throw new RestException(e.getStatus(), mensagemErro, e);
        } catch (Exception ex) {
            integracaoBoletoPixLog.setDescricaoErro(ex.getMessage());

            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
        } finally {
            this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    @Override
    public Long getCodigoBanco() {
        return Banco.CODIGO_SICREDI;
    }

    /**
     * Uses the convenio's own certificate when it has one, otherwise the entity's ParametroPix.
     * When no ParametroPix exists, all three values are null and are passed on as null.
     */
    private SicrediPixCertificado resolveCertificadoSicredi(final Convenio convenio) {
        if (convenio.possuiCertificadoProprio()) {
            ConvenioCertificado certificadoConvenio = convenio.getCertificadoConvenio();
            return SicrediPixCertificado.builder()
                    .certificado(certificadoConvenio.getCertificado())
                    .senhaCertificado(certificadoConvenio.getSenhaCertificado())
                    .nomeArquivoCertificado(certificadoConvenio.getNomeArquivo())
                    .build();
        }

        ParametroPix parametroPix = this.parametroPixRepository.getByEntidade(convenio.getEntidade());

        return SicrediPixCertificado.builder()
                .certificado(Optional.ofNullable(parametroPix)
                        .map(ParametroPix::getCertificadoSicredi)
                        .orElse(null))
                .senhaCertificado(Optional.ofNullable(parametroPix)
                        .map(ParametroPix::getSenhaCertificadoSicredi)
                        .orElse(null))
                .nomeArquivoCertificado(Optional.ofNullable(parametroPix)
                        .map(ParametroPix::getNomeArquivoCertificadoSicredi)
                        .orElse(null))
                .build();
    }

    /**
     * Requires boleto, modelo and convenio, then the convenio's entidadeRegistro. Each missing
     * link throws ConvenioBancoValidationException, which generateBoleto records and rethrows.
     */
    private void validarModeloBoletoEntidadeRegistro(final Bloqueto boleto) {
        Convenio convenio = Optional.ofNullable(boleto)
                .map(Bloqueto::getModeloBloqueto)
                .map(ModeloBoleto::getConvenio)
                .orElseThrow(ConvenioBancoValidationException::convenioNaoVinculadoAoModeloBloqueto);

        Optional.ofNullable(convenio.getEntidadeRegistro())
                .orElseThrow(() -> ConvenioBancoValidationException.entidadeRegistroObrigatoria(convenio));
    }

    /**
     * Builds the headers shared by hybrid emission and write-off: cooperativa (the agency), posto,
     * codigoBeneficiario (the convenio number), bearer token and API key, with a JSON content
     * type.
     */
    private HttpHeaders criarHeadersCobranca(final Convenio convenio, final String cooperativa, final String acessToken, final String tokenApiKey) {
        HttpHeaders headers = new HttpHeaders();

        headers.set(HEADER_COOPERATIVA, cooperativa);
        headers.set(HEADER_POSTO, convenio.getCodigoPosto());
        headers.set(HEADER_CODIGO_BENEFICIARIO, convenio.getNumeroConvenio());
        // A null access token makes concat throw NullPointerException, so getAccessToken must
        // return a value.
        headers.set(HEADER_AUTHORIZATION, "Bearer ".concat(acessToken));
        headers.set(HEADER_X_API_KEY, tokenApiKey);
        headers.setContentType(MediaType.APPLICATION_JSON);

        return headers;
    }


}
