/*
 * Registers bank slips with Bradesco and requests Pix QR codes, then turns the bank's replies into
 * the digitable line, numeric barcode and Pix text for the slip. Slip registration takes one of
 * two paths, chosen by the agreement's hybrid flag. One path posts a PKCS#7-signed JSON body built
 * from a PEM certificate. The other posts a hybrid DTO with an OAuth token through a
 * client-certificate RestTemplate supplied by BradescoAutenticacaoService. Both paths end in
 * builderCodigoBarras, which splits the line into fields and converts the bank's five-letter bar
 * patterns into digit pairs through a static lookup table. Each remote call stores its request,
 * response and error in a log row from a finally block, and the nosso número with its check digit
 * is generated locally when the slip has none.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bradesco;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoException;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.BradescoOauthDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.CertificadoBradescoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.EmissaoBoletoBradescoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.EmissaoBoletoBradescoHibridoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.GerarQrCodePixBradescoRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.QrCodePixBradescoErroResponseDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.registroboletoonline.ErroBoletoRegistradoOnlineRepository;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.dentrassi.crypto.pem.PemKeyStoreProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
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
 * Lombok builds the constructor from the final fields that have no initializer, so
 * transactionDefinition is not injected. The class serves both the registered-slip contract and
 * the Pix contract; getCodigoBanco and getTipoCodigoBarras identify it as the Bradesco CNAB240
 * implementation.
 */
@Slf4j
@Service
@RequiredArgsConstructor
@SuppressWarnings({"PMD.TooManyFields", "PMD.TooManyMethods"})
public class IntegracaoBoletoBradescoService implements IntegracaoBoletoRegistrado, IntegracaoPix {

    // The value of cdErro that marks success in the signed registration reply; generateBoleto
    // turns any other code into an error.
    private static final String STATUS_SUCESSO = "0";
    // Used only by the signed flow. The hybrid and Pix calls use a template that the
    // authentication service builds with the client certificate.
    private final RestTemplate restTemplate;

    private final ObjectMapper mapper;

    // Supplies the PEM certificate bytes and password for the signed flow, looked up by the slip's
    // entity.
    private final ParametroPixRepository parametroPixRepository;

    private final PlatformTransactionManager transactionManager;

    // REQUIRES_NEW makes saveErroBoletoOnline commit its row in a separate transaction, so the row
    // survives even when the caller's transaction rolls back because of the exception thrown
    // afterwards.
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    private final ErroBoletoRegistradoOnlineRepository erroBoletoRegistradoOnlineRepository;

    // Filled once in the static block below and only read afterwards, by
    // converteCodigoBarrasBradesco. Each key is a five-character pattern and each value is a
    // two-digit string.
    private static Map<String, String> converterValues = new HashMap<>();

    // Responsável por toda a autenticação no Bradesco
    private final BradescoAutenticacaoService bradescoAutenticacaoService;

    // The placeholder takes the base URL read from the BOLETO_BRADESCO_OAUTH_URL parameter, so the
    // OAuth and billing calls share one host setting.
    private static final String URL_API_COBRANCA = "%s/boleto-hibrido/cobranca-registro/v1/gerarBoleto";

    // The first placeholder takes the Pix API base URL and the second takes the txid. The call is
    // a PUT, so the txid chosen locally identifies the charge.
    private static final String URL_API_PIX = "%s/v2/cobv-emv/%s";

    // esta é a sequencia que o Bradesco utiliza para sua conversão do código de barras (não pode retirar nenhum valor deste map para não impactar na conversão).
    static {
        converterValues.put("nnWWn", "00");
        converterValues.put("NnwwN", "01");
        converterValues.put("nNwwN", "02");
        converterValues.put("NNwwn", "03");
        converterValues.put("nnWwN", "04");
        converterValues.put("NnWwn", "05");
        converterValues.put("nNWwn", "06");
        converterValues.put("nnwWN", "07");
        converterValues.put("NnwWn", "08");
        converterValues.put("nNwWn", "09");
        converterValues.put("wnNNw", "10");
        converterValues.put("WnnnW", "11");
        converterValues.put("wNnnW", "12");
        converterValues.put("WNnnw", "13");
        converterValues.put("wnNnW", "14");
        converterValues.put("WnNnw", "15");
        converterValues.put("wNNnw", "16");
        converterValues.put("wnnNW", "17");
        converterValues.put("WnnNw", "18");
        converterValues.put("wNnNw", "19");
        converterValues.put("nwNNw", "20");
        converterValues.put("NwnnW", "21");
        converterValues.put("nWnnW", "22");
        converterValues.put("NWnnw", "23");
        converterValues.put("nwNnW", "24");
        converterValues.put("NwNnw", "25");
        converterValues.put("nWNnw", "26");
        converterValues.put("nwnNW", "27");
        converterValues.put("NwnNw", "28");
        converterValues.put("nWnNw", "29");
        converterValues.put("wwNNn", "30");
        converterValues.put("WwnnN", "31");
        converterValues.put("wWnnN", "32");
        converterValues.put("WWnnn", "33");
        converterValues.put("wwNnN", "34");
        converterValues.put("WwNnn", "35");
        converterValues.put("wWNnn", "36");
        converterValues.put("wwnNN", "37");
        converterValues.put("WwnNn", "38");
        converterValues.put("wWnNn", "39");
        converterValues.put("nnWNw", "40");
        converterValues.put("NnwnW", "41");
        converterValues.put("nNwnW", "42");
        converterValues.put("NNwnw", "43");
        converterValues.put("nnWnW", "44");
        converterValues.put("NnWnw", "45");
        converterValues.put("nNWnw", "46");
        converterValues.put("nnwNW", "47");
        converterValues.put("NnwNw", "48");
        converterValues.put("nNwNw", "49");
        converterValues.put("wnWNn", "50");
        converterValues.put("WnwnN", "51");
        converterValues.put("wNwnN", "52");
        converterValues.put("WNwnn", "53");
        converterValues.put("wnWnN", "54");
        converterValues.put("WnWnn", "55");
        converterValues.put("wNWnn", "56");
        converterValues.put("wnwNN", "57");
        converterValues.put("WnwNn", "58");
        converterValues.put("wNwNn", "59");
        converterValues.put("nwWNn", "60");
        converterValues.put("NwwnN", "61");
        converterValues.put("nWwnN", "62");
        converterValues.put("NWwnn", "63");
        converterValues.put("nwWnN", "64");
        converterValues.put("NwWnn", "65");
        converterValues.put("nWWnn", "66");
        converterValues.put("nwwNN", "67");
        converterValues.put("NwwNn", "68");
        converterValues.put("nWwNn", "69");
        converterValues.put("nnNWw", "70");
        converterValues.put("NnnwW", "71");
        converterValues.put("nNnwW", "72");
        converterValues.put("NNnww", "73");
        converterValues.put("nnNwW", "74");
        converterValues.put("NnNww", "75");
        converterValues.put("nNNww", "76");
        converterValues.put("nnnWW", "77");
        converterValues.put("NnnWw", "78");
        converterValues.put("nNnWw", "79");
        converterValues.put("wnNWn", "80");
        converterValues.put("WnnwN", "81");
        converterValues.put("wNnwN", "82");
        converterValues.put("WNnwn", "83");
        converterValues.put("wnNwN", "84");
        converterValues.put("WnNwn", "85");
        converterValues.put("wNNwn", "86");
        converterValues.put("wnnWN", "87");
        converterValues.put("WnnWn", "88");
        converterValues.put("wNnWn", "89");
        converterValues.put("nwNWn", "90");
        converterValues.put("NwnwN", "91");
        converterValues.put("nWnwN", "92");
        converterValues.put("NWnwn", "93");
        converterValues.put("nwNwN", "94");
        converterValues.put("NwNwn", "95");
        converterValues.put("nWNwn", "96");
        converterValues.put("nwnWN", "97");
        converterValues.put("NwnWn", "98");
        converterValues.put("nWnWn", "99");

        // A sequência de preenchimento "WWWWW" também corresponde a 99
        converterValues.put("WWWWW", "99");
    }

    // For the signed path, this method validates the agreement, signs the serialized DTO, posts
    // it, checks the nested reply and builds the CodigoBarrasDTO. The finally block writes one
    // record per attempt.
    @Override
    public CodigoBarrasDTO generateBoleto(final BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {

        final Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
        final ParametroCNAB240 parametroCNAB240 = boletoRegistradoRequestDTO.getParametrosCNAB240();

        // Boolean.TRUE.equals treats a null flag as false, so only agreements explicitly marked as
        // hybrid leave this method here. The hybrid path keeps its own log and never writes the
        // record saved in finally below.
        if (Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix())) {
            return generateBoletoHibrido(boleto, parametroCNAB240);
        }

        // These stay null until their step runs, so the saved record shows how far the call got.
        // The request text is set once the request is built, the response once it is parsed, and
        // the stack trace only on failure.
        String stackTraceIntegracao = null;
        String requestIntegracao = null;
        JsonNode responseFinal = null;
        // This runs before the try, so anything it throws reaches neither the catches nor the
        // finally block. When no parameter row exists, certificate and password stay null and the
        // key store load inside the try fails into the generic catch.
        final ParametroPix parametroPix = parametroPixRepository.getByEntidade(boleto.getEntidade());
        final byte[] certificado = Optional.ofNullable(parametroPix)
            .map(ParametroPix::getCertificadoBradesco)
            .orElse(null);
        final String senhaCertificado = Optional.ofNullable(parametroPix)
            .map(ParametroPix::getSenhaCertificadoBradesco)
            .orElse(null);
        try {

            // The validation sits inside the try, so its failure is still recorded by the finally
            // block.
            validarModeloBoletoEntidadeRegistro(boleto);

            final EmissaoBoletoBradescoDTO dto = EmissaoBoletoBradescoDTO.from(boleto, parametroCNAB240);

            // One password opens both the PEM key store and, in setUpSigner, the private key held
            // in it.
            final KeyStore keyStore = loadKeystore(certificado, senhaCertificado);
            final CMSSignedDataGenerator signatureGenerator = setUpSigner(keyStore, senhaCertificado);

            log.debug("JSON  Boleto registrado Bradesco  ID - {} {}", boleto.getId(), mapper.writeValueAsString(dto));

            // The DTO is serialized once for the debug line and again for signing. The bytes sent
            // are the attached signature wrapping the second serialization, Base64-encoded as the
            // JSON-typed body.
            final byte[] signedBytes = signPkcs7(mapper.writeValueAsBytes(dto), signatureGenerator);

            final String signedbase64 = new String(Base64.getEncoder().encode(signedBytes));
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            final HttpEntity<String> requestEntity = new HttpEntity<>(signedbase64, headers);
            // This is built before the exchange, so the request text is stored even when the post
            // fails. It serializes the whole HttpEntity, headers included.
            requestIntegracao = String.format("POST TO %s: %s", bradescoAutenticacaoService.getParametro(ParametroGeralEnum.BOLETO_BRADESCO_URLAPI), mapper.writeValueAsString(requestEntity));

            final JsonNode response = restTemplate.exchange(bradescoAutenticacaoService.getParametro(ParametroGeralEnum.BOLETO_BRADESCO_URLAPI), HttpMethod.POST, requestEntity, JsonNode.class).getBody();
            // The reply is accepted only when it contains Body.registrarTituloResponse.return. A
            // null body or any other shape becomes a RestException, which the RestException catch
            // below turns into a BoletoException.
            if (Objects.isNull(response) || !response.has("Body") || !response.get("Body").has("registrarTituloResponse") || !response.get("Body").get("registrarTituloResponse").has("return")) {
                throw new RestException(HttpStatus.BAD_REQUEST, "Erro de comunicação com o Bradesco");
            }

            // The return node holds JSON as text, so it is read with asText and parsed a second
            // time. responseFinal is assigned before the status check, so an error reply from the
            // bank is still saved.
            responseFinal = mapper.readValue(response.get("Body").get("registrarTituloResponse").get("return").asText(), JsonNode.class);

            // The whole parsed reply becomes the exception message, so the catch below can parse
            // it back and pull out msgErro and cdErro.
            if (!STATUS_SUCESSO.equals(responseFinal.get("cdErro").asText())) {
                throw new RestException(HttpStatus.BAD_REQUEST, responseFinal.toString());
            }

            return builderCodigoBarras(boleto, responseFinal.get("linhaDigitavel").asText(), responseFinal.get("cdBarras").asText());

        } catch (final RestException e) {
            // The catch builds its message from the reply. For a reply with cdErro "12" and a
            // non-empty msgErro "X", the text ends in "12 - X". For the plain communication
            // message, parsing fails and the fallback node supplies its own msgErro with cdErro
            // "", so that fallback text replaces the original. When msgErro is absent or empty,
            // codigo stays null and prints as "null".
            final JsonNode responseError = converterErroResposta(e.getMessage());
            String mensagem = e.getMessage();
            String codigo = null;
            if (Objects.nonNull(responseError) && responseError.has("msgErro") && StringUtils.isNotEmpty(responseError.get("msgErro").asText())) {
                mensagem = responseError.get("msgErro").asText();
                codigo = responseError.get("cdErro").asText();
            }
            stackTraceIntegracao = ExceptionUtils.getStackTrace(e);

            // A BoletoException thrown inside a catch is not caught by the sibling catches, but
            // the finally block still runs before it propagates.
            throw new BoletoException("Erro ao enviar o boleto registrado para o Bradesco: " + codigo + " - " + mensagem);
        } catch (final ParametroNaoEncontradoException e) {
            stackTraceIntegracao = ExceptionUtils.getStackTrace(e);
            throw e;
        } catch (final Exception e) {
            stackTraceIntegracao = ExceptionUtils.getStackTrace(e);
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        } finally {
            // This also runs on success, with a null stack trace, so each attempt that gets past
            // the parameter lookup leaves exactly one row.
            saveErroBoletoOnline(boleto, stackTraceIntegracao, responseFinal, requestIntegracao);
        }
    }

    // The checks before the try run before the log is created, so their exceptions propagate
    // unchanged and no log row is saved. After that point, the finally block saves whatever the
    // log holds.
    public CodigoBarrasDTO generateBoletoHibrido(final Bloqueto boleto, final ParametroCNAB240 parametroCNAB240) {

        validarModeloBoletoEntidadeRegistro(boleto);
        Optional.ofNullable(parametroCNAB240).orElseThrow(() -> new EloValidationException("Necessário configurar TRIBPARAMETROCNAB240 para o Bradesco"));

        HttpEntity<EmissaoBoletoBradescoHibridoDTO> request = null;
        // The log is filled step by step: request, URL and method before the call, response after
        // it, error text in the catches.
        final IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_BOLETO_COM_PIX);

        try {
            integracaoBoletoPixLog.setBloqueto(boleto.getId());
            integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());

            final CertificadoBradescoDTO certificadoBradescoDTO = bradescoAutenticacaoService.getCertificado(boleto.getModeloBloqueto().getConvenio().getEntidade());

            // The billing URL is built from the OAuth URL parameter, as URL_API_COBRANCA expects.
            final String urlApiCobranca = String.format(URL_API_COBRANCA, bradescoAutenticacaoService.getParametro(ParametroGeralEnum.BOLETO_BRADESCO_OAUTH_URL));

            // This fetches a token for the BOLETO_HIBRIDO operation, using the boleto client id
            // and secret parameters.
            final BradescoOauthDTO oAauth = bradescoAutenticacaoService.getOauthBradesco(
                    bradescoAutenticacaoService.urlOauthApiCobranca(),
                    ParametroGeralEnum.BOLETO_BRADESCO_CLIENTID,
                    ParametroGeralEnum.BOLETO_BRADESCO_CLIENTSECRET,
                    IntegracaoTokenOperation.BOLETO_HIBRIDO);

            // criarHeaders also receives the log, so header building can record into the same row.
            final HttpHeaders headers = bradescoAutenticacaoService.criarHeaders(oAauth, certificadoBradescoDTO, integracaoBoletoPixLog);

            final EmissaoBoletoBradescoHibridoDTO dto = EmissaoBoletoBradescoHibridoDTO.from(boleto, parametroCNAB240);

            request = new HttpEntity<>(dto, headers);
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(request.getBody()));
            integracaoBoletoPixLog.setUrlRequest(urlApiCobranca);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);

            // The template is built from the certificate file, password and file name of the
            // agreement entity, so the call uses that entity's client certificate.
            final JsonNode bradescoHibridoResponse = bradescoAutenticacaoService
                    .getRestTemplate(certificadoBradescoDTO.getArquivoCertificado(), certificadoBradescoDTO.getSenhaCertificado(), certificadoBradescoDTO.getNomeArquivo())
                    .exchange(urlApiCobranca, HttpMethod.POST, request, JsonNode.class).getBody();

            // The raw reply is logged before any field is read, so it is kept even when
            // builderCodigoBarras later rejects it.
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(bradescoHibridoResponse));

            String linhaDigitavel   = StringUtils.EMPTY;
            String codigoBarras     = StringUtils.EMPTY;

            // path returns a missing node instead of null, so absent fields are skipped. A null
            // body leaves line and barcode empty, and builderCodigoBarras then throws an
            // EloValidationException that the matching catch rewraps.
            if (bradescoHibridoResponse != null) {
                final JsonNode responseLinhaDigitavel   = bradescoHibridoResponse.path("linhaDig10");
                final JsonNode responseCodigoBarras     = bradescoHibridoResponse.path("codBarras10");
                final JsonNode responseTxId             = bradescoHibridoResponse.path("iconcPgtoSpi");
                final JsonNode responseQrCodeEmv        = bradescoHibridoResponse.path("wqrcdPdraoMercd");

                // The QR text and txid are written onto the slip as soon as they arrive, before
                // builderCodigoBarras validates the line, so a later failure in that method does
                // not clear them.
                if (!responseQrCodeEmv.isMissingNode() && !StringUtils.isEmpty(responseQrCodeEmv.asText())) {
                    boleto.setTextoQrCode(responseQrCodeEmv.asText());
                }
                if (!responseTxId.isMissingNode() && !StringUtils.isEmpty(responseTxId.asText())) {
                    boleto.setTxidPix(responseTxId.asText());
                    integracaoBoletoPixLog.setTxid(responseTxId.asText());
                }

                if (!responseLinhaDigitavel.isMissingNode() && !StringUtils.isEmpty(responseLinhaDigitavel.asText())) {
                    linhaDigitavel = responseLinhaDigitavel.asText();
                }

                if (!responseCodigoBarras.isMissingNode() && !StringUtils.isEmpty(responseCodigoBarras.asText())) {
                    codigoBarras = responseCodigoBarras.asText();
                }
            }

            return builderCodigoBarras(boleto, linhaDigitavel, codigoBarras);

        } catch (final RestException e) {
            // getMensagemErro prefers the reply's "mensagem" field and writes both the node and
            // the chosen text to the log before the exception is rewrapped as a 500.
            final JsonNode responseError = converterErroResposta(e.getMessage());
            String mensagem = e.getMessage();
            mensagem = getMensagemErro(responseError, mensagem, integracaoBoletoPixLog);

            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, "Não foi possível executar a requisição na API do Bradesco para registrar o boleto com QRCODE: " + mensagem, e);
        } catch (final EloValidationException e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new EloValidationException("Erro ao tratar o retorno do Boleto com QRCODE do bradesco: " + e.getMessage());
        } catch (final Exception e) {

            // Objects.toString falls back to the class name so the parser always receives a
            // non-null string. The helper's return value is discarded; only its log updates
            // matter, because the thrown message uses e.getMessage() directly.
            String mensagem = Objects.toString(e.getMessage(), e.getClass().getName());
            final JsonNode responseError = converterErroResposta(mensagem);
            getMensagemErro(responseError, mensagem, integracaoBoletoPixLog);

            throw new EloValidationException("Erro ao enviar o boleto registrado com QRCODE para o Bradesco: " + e.getMessage());
        } finally {
            bradescoAutenticacaoService.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    @Override
    public TipoCodigoBarras getTipoCodigoBarras() {
        return TipoCodigoBarras.BOLETO_BANCARIO_BRADESCO_CNAB240_COM_REGISTRO;
    }

    // Runs only when nossoNumero is blank. It stores the number with its check digit appended, and
    // the digit alone in dvNossoNumero. Entity 15, exercise 2024, slip 123 and wallet "9" give
    // "152400000123" plus check digit "1", stored as "1524000001231".
    @Override
    public void beforeGenerateBoleto(final Bloqueto boleto) {

        if (StringUtils.isBlank(boleto.getNossoNumero())) {
            final CodigoBarrasDTO codigoBarrasDTO = generateNossoNumero(boleto);
            boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero().concat(codigoBarrasDTO.getDvNossoNumero()));
            boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
        }
    }

    // The check digit is computed over the bare number with the agreement's wallet, and the DTO
    // carries the two parts separately. Callers such as beforeGenerateBoleto join them.
    @Override
    public CodigoBarrasDTO generateNossoNumero(final Bloqueto boleto) {

        if (Objects.isNull(boleto.getExercicioBloqueto())) {
            throw new EloValidationException("É necessário o exercício do bloqueto para gerar o nosso número.");
        }

        final CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
        log.debug("Iniciou a geração do nosso número para o Bradesco");

        final String nossoNumero = gerarNossoNumero(boleto);

        codigoBarrasDTO.setNossoNumero(nossoNumero);

        codigoBarrasDTO.setDvNossoNumero(gerarDVNossoNumero(boleto.getModeloBloqueto().getConvenio().getCarteira(), nossoNumero));

        log.debug("Finalizou a geração do nosso número para o Bradesco");
        log.debug("NOSSONUMERO + DIV BRADESCO: {}/{}", codigoBarrasDTO.getNossoNumero(), codigoBarrasDTO.getDvNossoNumero());

        return codigoBarrasDTO;
    }

    @Override
    public IntegracaoPixResponseDTO generateQrCodePix(final Bloqueto boleto) {

        // The log is created before the try, so even a null slip, which Validate turns into an
        // IllegalArgumentException and the generic catch into a 500, leaves a saved row.
        final IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);

        try {
            Validate.notNull(boleto);

            // The slip generates the txid before the call and it becomes part of the URL path. The
            // txid in the reply is copied into the result only when present.
            final String txid = boleto.generateTxIdPix();

            integracaoBoletoPixLog.setBloqueto(boleto.getId());

            final CertificadoBradescoDTO certificadoBradescoDTO = bradescoAutenticacaoService.getCertificado(boleto.getModeloBloqueto().getConvenio().getEntidade());

            // This fetches a token for the PIX operation, using the Pix client id and secret
            // parameters instead of the boleto ones.
            final BradescoOauthDTO oAauth = bradescoAutenticacaoService.getOauthBradesco(
                    bradescoAutenticacaoService.urlOauthApiPix(),
                    ParametroGeralEnum.PIX_BRADESCO_CLIENTID,
                    ParametroGeralEnum.PIX_BRADESCO_CLIENTSECRET,
                    IntegracaoTokenOperation.PIX);

            final HttpHeaders headers = bradescoAutenticacaoService.criarHeaders(oAauth, certificadoBradescoDTO, integracaoBoletoPixLog);

            final GerarQrCodePixBradescoRequestDTO dto = GerarQrCodePixBradescoRequestDTO.from(boleto);

            final String urlApiPix = String.format(URL_API_PIX,
                    bradescoAutenticacaoService.getParametro(ParametroGeralEnum.BOLETO_BRADESCO_API_PIX_URL),
                    txid);

            // The request body, without the headers that carry the token, is logged before the
            // call is made.
            final HttpEntity<GerarQrCodePixBradescoRequestDTO> requestEntity = new HttpEntity<>(dto, headers);

            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setUrlRequest(urlApiPix);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.PUT);

            final JsonNode response = bradescoAutenticacaoService
                    .getRestTemplate(certificadoBradescoDTO.getArquivoCertificado(), certificadoBradescoDTO.getSenhaCertificado(), certificadoBradescoDTO.getNomeArquivo())
                    .exchange(urlApiPix, HttpMethod.PUT, requestEntity, JsonNode.class).getBody();

            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            final IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();

            // A null body gives a result with neither QR text nor txid set, not an error; callers
            // must check the fields.
            if (response != null) {
                final JsonNode responseEmvNode = response.path("emv");
                final JsonNode responseTxId = response.path("cobv").path("txid");
                if (!responseEmvNode.isMissingNode() && !StringUtils.isEmpty(responseEmvNode.asText())) {
                    resultDto.setTextoQrCode(responseEmvNode.asText());
                }
                if (!responseTxId.isMissingNode() && !StringUtils.isEmpty(responseTxId.asText())) {
                    resultDto.setTxid(responseTxId.asText());
                }
            }

            return resultDto;
        } catch (final RestException e) {
            // When the body maps to the Pix error DTO, the joined error list becomes both the log
            // description and the new message, and the original status is kept. Otherwise the log
            // gets an empty response and the raw message with its status.
            final QrCodePixBradescoErroResponseDTO dtoErros = bradescoAutenticacaoService.converteErroResposta(e.getMessage(), QrCodePixBradescoErroResponseDTO.class);
            if (Objects.nonNull(dtoErros)) {
                integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
                integracaoBoletoPixLog.setJsonResponse(e.getMessage());
                throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado());
            } else {
                integracaoBoletoPixLog.setJsonResponse("");
                integracaoBoletoPixLog.setDescricaoErro("Status " + e.getStatus() + " " +  e.getMessage());
                throw new RestException(e.getStatus(), e.getMessage(), e);
            }
        } catch (final Exception e) {
            // Any other failure becomes a 500 that wraps the cause, and its message goes to the
            // log.
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            bradescoAutenticacaoService.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    @Override
    public Long getCodigoBanco() {
        return Banco.CODIGO_BRADESCO;
    }

    // Both inputs must be non-empty. Dots and whitespace are removed before the line is split. A
    // 47-digit line gives fields of 10, 11, 11, 1 and 14 characters at offsets 0, 10, 21, 32 and
    // 33. StringUtils.substring clamps its bounds, so a shorter line yields shorter or empty
    // fields instead of an exception.
    public CodigoBarrasDTO builderCodigoBarras(final Bloqueto boleto, String linhaDigitavel, final String codigoBarras) {

        if (StringUtils.isEmpty(linhaDigitavel)) {
            throw new EloValidationException("Erro preencher os campos do Código de Barras : Campo linha digitável esta sem valores.");
        }

        if (StringUtils.isEmpty(codigoBarras)) {
            throw new EloValidationException("Erro preencher os campos do Código de Barras : Código de barras esta sem valores.");
        }

        final CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();

        try {
            linhaDigitavel = StringUtils.deleteWhitespace(linhaDigitavel.replace(".", ""));

            codigoBarrasDTO.setLinhaDigitavel(linhaDigitavel);

            codigoBarrasDTO.setCampo1(StringUtils.substring(linhaDigitavel, 0, 10));
            codigoBarrasDTO.setCampo2(StringUtils.substring(linhaDigitavel, 10, 21));
            codigoBarrasDTO.setCampo3(StringUtils.substring(linhaDigitavel, 21, 32));
            codigoBarrasDTO.setCampo4(StringUtils.substring(linhaDigitavel, 32, 33));
            codigoBarrasDTO.setCampo5(StringUtils.substring(linhaDigitavel, 33, 47));

            // After beforeGenerateBoleto, the slip's nossoNumero already ends with its check
            // digit, and the DTO copies it as stored.
            codigoBarrasDTO.setNossoNumero(boleto.getNossoNumero());
            codigoBarrasDTO.setDvNossoNumero(boleto.getDvNossoNumero());

        } catch (final Exception e) {
            throw new EloValidationException("Erro preencher os campos do Código de Barras: " + e.getMessage());
        }

        try {
            // The pattern string becomes digits, is cut to at most 100 characters, and then the
            // DTO derives its formatted barcode. Any failure in these steps surfaces as an
            // EloValidationException.
            final String codBarrasNumerico = converteCodigoBarrasBradesco(codigoBarras);

            codigoBarrasDTO.setCodigoBarras(StringUtils.left(codBarrasNumerico, 100));

            codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();

            return codigoBarrasDTO;
        } catch (final Exception e) {
            throw new EloValidationException("Erro gerar o código de barras formatado: " + e.getMessage());
        }
    }

    // A null slip, model or agreement throws the agreement-not-linked exception. An agreement
    // without a registration entity throws the entity-required exception for that agreement.
    public void validarModeloBoletoEntidadeRegistro(final Bloqueto boleto) {
        final Convenio convenio = Optional.ofNullable(boleto)
                .map(Bloqueto::getModeloBloqueto)
                .map(ModeloBoleto::getConvenio)
                .orElseThrow(ConvenioBancoValidationException::convenioNaoVinculadoAoModeloBloqueto);

        Optional.ofNullable(convenio.getEntidadeRegistro())
                .orElseThrow(() -> ConvenioBancoValidationException.entidadeRegistroObrigatoria(convenio));
    }

    // Returns the reply's "mensagem" when present and non-empty, else the text passed in. The
    // node's text and the chosen message are also written to the log, so responseError must be
    // non-null.
    public String getMensagemErro(final JsonNode responseError, String mensagem, final IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        if (Objects.nonNull(responseError) && responseError.has("mensagem") && StringUtils.isNotEmpty(responseError.get("mensagem").asText())) {
            mensagem =  responseError.get("mensagem").asText();
        }
        integracaoBoletoPixLog.setJsonResponse(responseError.toString());
        integracaoBoletoPixLog.setDescricaoErro(mensagem);

        return mensagem;
    }

    // Example: "<nnWWnNnwwN>" loses its angle brackets, splits into "nnWWn" and "NnwwN", and maps
    // to "00" and "01", giving "0001".
    public String converteCodigoBarrasBradesco(final String codigo) {

        // The pattern removes every '<' and '>' character; the empty matches it also allows
        // replace nothing.
        final String codigoFormat = codigo.replaceAll("[<>]*", "");

        // The \G lookbehind splits after every fifth character. A shorter trailing piece, or an
        // empty input that splits into one empty piece, has no entry in the map and throws, so the
        // stripped length must be a positive multiple of five.
        return Stream.of(codigoFormat.split("(?<=\\G.{5})")).map(slice -> {

            final String valor = converterValues.get(slice);

            if (Objects.isNull(valor)) {
                throw new EloValidationException(String.format("O campo '%s' não pôde ser convertido para código de barras, valor equivalente não encontrado", slice));
            }

            return valor;
        }).collect(Collectors.joining());
    }

    // Request and response are stored as the bytes of their text in the platform default charset,
    // or null when that step was not reached. The timestamp is taken at save time, not at the
    // start of the call.
    public void saveErroBoletoOnline(final Bloqueto boleto, final String stackTrace, final JsonNode response, final String requestIntegracao) {

        new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> {
            final ErroBoletoRegistroOnline erroBoletoRegistroOnline = new ErroBoletoRegistroOnline();
            erroBoletoRegistroOnline.setRequest(Optional.ofNullable(requestIntegracao).map(String::getBytes).orElse(null));
            erroBoletoRegistroOnline.setResponse(Optional.ofNullable(response).map(JsonNode::toString).map(String::getBytes).orElse(null));
            erroBoletoRegistroOnline.setDataHoraIntegracao(LocalDateTime.now());
            erroBoletoRegistroOnline.setIdBoleto(boleto.getId());
            erroBoletoRegistroOnline.setDetalhes(stackTrace);
            return erroBoletoRegistradoOnlineRepository.save(erroBoletoRegistroOnline);
        });
    }

    // Builds entity text + last two digits of the exercise + slip number padded to eight digits.
    // Entity 15, exercise 2024 and slip 123 give "15" + "24" + "00000123" = "152400000123". The
    // exercise needs at least four digits for substring(2, 4), and slip numbers longer than eight
    // digits are kept whole.
    public String gerarNossoNumero(final Bloqueto boleto) {

        final Long numeroBoleto = Optional.ofNullable(boleto.getBloqueto())
                .orElseThrow(() -> new EloValidationException("Boleto não encontrado"));

        final Long exercicioBoleto = Optional.ofNullable(boleto.getExercicioBloqueto())
                .orElseThrow(() -> new EloValidationException("Exercicio do Boleto não encontrado"));

        final String anoIdentificador = exercicioBoleto.toString().substring(2, 4).concat(
                StringUtils.leftPad(numeroBoleto.toString(), 8, "0"));

        return boleto.getEntidade().toString().concat(anoIdentificador);
    }

    // A mod-11 check digit over the wallet, left-padded to two digits, followed by the number.
    // Wallet "9" and "152400000123" give "09152400000123", a weighted sum of 142 and remainder 10,
    // so the digit is 11 - 10 = "1".
    public String gerarDVNossoNumero(final String carteira, final String nossoNumero) {

        if (StringUtils.isBlank(carteira)) {
            throw new EloValidationException("Necessário informar a carteira para o cálculo do digito verificador");
        }

        if (StringUtils.isBlank(nossoNumero)) {
            throw new EloValidationException("Nosso Número não pode ser nullo para o cálculo do digito verificador");
        }

        //Verifica o tamanho da carteira e completa com zeros
        final String vsNossoNumero = StringUtils.leftPad(carteira, 2, "0").concat(nossoNumero);

        // Weights run 2, 7, 6, 5, 4, 3 from the leftmost digit and then repeat: after 2 comes 7,
        // and every other step subtracts one.
        Integer valorMultiplicador = 2;

        Integer viSoma = 0;

        for (int i = 0; i < vsNossoNumero.length(); i++) {

            // getNumericValue assumes digits. A letter would add its value of 10 or more, and
            // other characters add -1 times the weight.
            viSoma += (Character.getNumericValue(vsNossoNumero.charAt(i)) * valorMultiplicador);

            if (valorMultiplicador.equals(2)) {
                valorMultiplicador = 7;
            } else {
                valorMultiplicador--;
            }
        }

        final Integer viResto = viSoma % 11;

        final String result;

        // A remainder of 0 gives "0" and 1 gives "P"; any other remainder r gives 11 - r, so the
        // result is always one character.
        switch (viResto) {
            case 0:
                result = "0";
                break;
            case 1:
                result = "P";
                break;
            default:
                result = String.valueOf(11 - viResto);
                break;
        }

        return result;
    }

    // Returns the parsed node. Text that is not JSON gets a fallback node whose msgErro holds a
    // fixed conversion message and whose cdErro is empty, so callers always find both fields.
    public JsonNode converterErroResposta(final String json) {
        try {
            return mapper.readValue(json, JsonNode.class);
        } catch (final JsonProcessingException e) {

            final ObjectNode jsonNodes = JsonNodeFactory.instance.objectNode();
            jsonNodes.put("msgErro", "Erro ao converter a exceção no objeto da integração do boleto bradesco.");
            jsonNodes.put("cdErro", "");
            return jsonNodes;
        }
    }

    // Encapsulating the content embeds the JSON inside the signed structure, so the receiver gets
    // data and signature together. The result is the ASN.1 encoding of that structure.
    public byte[] signPkcs7(final byte[] content, final CMSSignedDataGenerator generator) throws Exception {

        final CMSTypedData cmsdata = new CMSProcessableByteArray(content);
        final CMSSignedData signedData = generator.generate(cmsdata, true);
        return signedData.getEncoded();
    }

    // Reads the PEM bytes into a key store through the PEM provider. Both arguments must be
    // non-null: the stream wraps the bytes and the password is converted with toCharArray.
    public KeyStore loadKeystore(final byte[] certificado, final String senha) throws Exception {

        final KeyStore keyStore = KeyStore.getInstance("PEM", new PemKeyStoreProvider());
        final InputStream is = new ByteArrayInputStream(certificado);
        keyStore.load(is, senha.toCharArray());
        return keyStore;
    }

    // Builds a generator that signs with the first key entry in the store and embeds that entry's
    // certificate chain in every signature it produces.
    public CMSSignedDataGenerator setUpSigner(final KeyStore keystore, final String senhaCertificado) throws Exception {

        // Adding a provider that is already installed adds nothing, so repeated calls do not stack
        // copies. It must be present before the "BC" lookups below.
        Security.addProvider(new BouncyCastleProvider());
        final String SIGNATUREALGO = "Sha256WithRSA";
        final Enumeration<String> aliases = keystore.aliases();
        String aliaz = "";
        // The loop stops at the first alias holding a key. The chain, the signer certificate and
        // the private key are all read from that alias.
        while (aliases.hasMoreElements()) {
            aliaz = aliases.nextElement();
            if (keystore.isKeyEntry(aliaz)) break;
        }
        final Certificate[] certChain = keystore.getCertificateChain(aliaz);
        final List<Certificate> certList = new ArrayList<Certificate>();
        // A null chain gives an empty certificate store instead of failing.
        final int length = certChain == null ? 0 : certChain.length;
        for (int i = 0; i < length; i++) {
            certList.add(certChain[i]);
        }
        final Store certstore = new JcaCertStore(certList);
        final Certificate cert = keystore.getCertificate(aliaz);

        // The casts require the alias to hold a private key, usable with the RSA algorithm named
        // above, and an X.509 certificate. The same password that opened the store unlocks the
        // key.
        final ContentSigner signer = new JcaContentSignerBuilder(SIGNATUREALGO).setProvider("BC")
            .build((PrivateKey) keystore.getKey(aliaz, senhaCertificado.toCharArray()));

        final CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
            new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
            .build(signer, (X509Certificate) cert));
        // The chain certificates are embedded so the receiver can check the signature without
        // fetching them separately.
        generator.addCertificates(certstore);
        return generator;
    }
}
