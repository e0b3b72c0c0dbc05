/*
 * Gets OAuth client-credentials access tokens for the bank's APIs over mutual TLS and builds the
 * request headers that carry them. Callers build a BradescoOauthDTO from general parameters
 * through builderBradescoOauth or getOauthBradesco. They build a CertificadoBradescoDTO from the
 * entity's ParametroPix through getCertificado, then call criarHeaders or getAccessToken.
 * getAccessToken first asks the token service that accepts "DEFAULT" for a stored token, keyed by
 * bank code and operation. Only when none is found does it post a form to the token endpoint and
 * store the response. Each token request is recorded on the caller's IntegracaoBoletoPixLog, which
 * is saved in its own transaction whether the call succeeds or fails.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bradesco;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.BradescoOauthDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.CertificadoBradescoDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Lombok leaves the initialized final transactionDefinition out of the generated constructor, so
 * Spring injects only the six other fields.
 */
@AllArgsConstructor
@Service
@Slf4j
public class BradescoAutenticacaoService {

    private final ObjectMapper mapper;
    /**
     * Holds every IntegracaoTokenService bean; getTokenService picks the first one in this list
     * that accepts "DEFAULT".
     */
    private final List<IntegracaoTokenService> integracaoTokenServices;
    private final ParametroGeralService parametroGeralService;
    private final ParametroPixRepository parametroPixRepository;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW makes each log save commit on its own, so the record of a failed token call
     * survives even if the caller's transaction rolls back.
     */
    private final TransactionDefinition transactionDefinition =  new DefaultTransactionDefinition(
            TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    private static final String AUTHORIZATION_BEARER_TOKEN = "Bearer";
    private static final String ACCCES_TOKEN = "access_token";
    private static final String ACCEPT_DEFAULT = "DEFAULT";
    private static final String OAUTH_GRANT_TYPE = "grant_type";
    private static final String CLIENT_CREDENTIALS = "client_credentials";
    private static final String OAUTH_CLIENT_SECRET = "client_secret";
    private static final String OAUTH_CLIENT_ID = "client_id";
    /**
     * Appended directly to the base URL parameter in urlOauthApiCobranca, as the path for
     * charge-API tokens.
     */
    private static final String END_POINT_OAUTH_COBRANCA = "/auth/server-mtls/v2/token";
    /**
     * Appended directly to the base URL parameter in urlOauthApiPix, as the path for tokens of
     * that API.
     */
    private static final String END_POINT_OAUTH_PIX = "/auth/server/oauth/token";

    public BradescoOauthDTO getOauthBradesco(String url, ParametroGeralEnum clientID,
                                             ParametroGeralEnum clientSecret, IntegracaoTokenOperation tipoToken) {
        // Same as builderBradescoOauth with no scope, so the built DTO carries a null scope.
        return builderBradescoOauth(url, clientID, clientSecret, null, tipoToken);
    }

    public BradescoOauthDTO builderBradescoOauth(String url, ParametroGeralEnum clientId,
                                                 ParametroGeralEnum clientSecret, String scope, IntegracaoTokenOperation operacao) {
       // getParametro throws when either credential parameter is unset or empty, so a DTO built
       // here always has a client id and secret; url and scope are taken as given.
       return BradescoOauthDTO.builder()
               .url(url)
               .clientId(getParametro(clientId))
               .clientSecret(getParametro(clientSecret))
               .scope(scope)
               .codBanco(Banco.CODIGO_BRADESCO)
               .operacaoBanco(operacao)
               .build();
    }

    /**
     * If the repository finds no ParametroPix for the entity, the certificate getter throws
     * EloValidationException before the DTO is built.
     */
    public CertificadoBradescoDTO getCertificado(Long entidadePrincipal) {
        var parametroPix = getParametroPixByEntidade(entidadePrincipal);
        return CertificadoBradescoDTO.builder()
                .arquivoCertificado(getCertificadoByParametroPix(parametroPix))
                .senhaCertificado(getSenhaCertificadoByParametroPix(parametroPix))
                .nomeArquivo(getNomeCertificadoByParametroPix(parametroPix))
                .build();
    }

    public ParametroPix getParametroPixByEntidade(Long entidade) {
        return parametroPixRepository.getByEntidade(entidade);
    }

    /**
     * Throws both when parametroPix is null and when it exists but holds no certificate bytes.
     */
    public byte[] getCertificadoByParametroPix(ParametroPix parametroPix) {
        return Optional.ofNullable(parametroPix)
                .map(ParametroPix::getCertificadoBradescoPix)
                .orElseThrow(() -> new EloValidationException("Não foi encontrado o arquivo do certificado para o Bradesco"));
    }

    /**
     * Unlike the certificate, a missing password yields null and is passed on unchanged to
     * RestTemplateUtils.
     */
    public String getSenhaCertificadoByParametroPix(ParametroPix parametroPix) {
        return Optional.ofNullable(parametroPix)
                .map(ParametroPix::getSenhaCertificadoBradescoPix)
                .orElse(null);
    }

    public String getNomeCertificadoByParametroPix(ParametroPix parametroPix) {
        return Optional.ofNullable(parametroPix)
                .map(ParametroPix::getNomeArquivoCertificadoBradescoPix)
                .orElse(null);
    }


    public HttpHeaders criarHeaders(BradescoOauthDTO bradescoOauth,
                                    CertificadoBradescoDTO certificadoBradescoDTO,
                                    IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        HttpHeaders headers = new HttpHeaders();
        // May trigger a call to the token endpoint; a token "abc" becomes the header value "Bearer
        // abc".
        headers.set(HEADER_AUTHORIZATION, String.format("%s %s",
                AUTHORIZATION_BEARER_TOKEN, getAccessToken(bradescoOauth, certificadoBradescoDTO, integracaoBoletoPixLog)));
        headers.set(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_JSON);
        return headers;
    }


    public String getAccessToken(BradescoOauthDTO bradescoOauth, CertificadoBradescoDTO certificadoBradescoDTO,
                                 IntegracaoBoletoPixLog integracaoBoletoPixLog) {

        var tokenService = getTokenService();
        // Cache lookup keyed by the bank code as a Long plus the operation; an empty Optional
        // sends control on to request a fresh token.
        var accessToken = tokenService.getAccessToken(Long.valueOf(bradescoOauth.getCodBanco()), bradescoOauth.getOperacaoBanco());
        if(accessToken.isPresent()){
            return accessToken.get();
        }

        //gera um novo acess token
        var response = generateNewAccessToken(bradescoOauth, certificadoBradescoDTO, integracaoBoletoPixLog);
        // The fresh response goes to the token service, and the string it returns is what callers
        // place in the Authorization header.
        return tokenService.saveIntegracaoToken(Long.valueOf(bradescoOauth.getCodBanco()), bradescoOauth.getOperacaoBanco(), response);
    }

   /**
    * If several services accept "DEFAULT", list order decides; if none does, an
    * EloValidationException is thrown.
    */
   public IntegracaoTokenService getTokenService(){
        return integracaoTokenServices.stream()
                .filter(s -> s.accept(ACCEPT_DEFAULT))
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Não encontrado service para lidar com o tipo de token DEFAULT"));
   }


    public JsonNode generateNewAccessToken(BradescoOauthDTO bradescoOauth, CertificadoBradescoDTO certificadoBradescoDTO,
                                           IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        // Runs before any log field is set or any request is sent, so a missing url, client id or
        // secret fails without a log record being saved.
        validarCamposObrigatoriosToken(bradescoOauth);
        String oauthUrl = bradescoOauth.getUrl();
        String clientId = bradescoOauth.getClientId();
        String clientSecret = bradescoOauth.getClientSecret();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add(OAUTH_CLIENT_ID, clientId);
        body.add(OAUTH_CLIENT_SECRET, clientSecret);
        // Standard OAuth client-credentials form, sent as application/x-www-form-urlencoded
        // because of the content type set above.
        body.add(OAUTH_GRANT_TYPE, CLIENT_CREDENTIALS);

        HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(body, headers);

        // o client_secret não é gravado no log da integração
        MultiValueMap<String, String> bodyLog = new LinkedMultiValueMap<>(body);
        // Works on a copy, so the body actually sent keeps the real secret; set replaces the
        // single value rather than adding a second one.
        bodyLog.set(OAUTH_CLIENT_SECRET, "****");
        integracaoBoletoPixLog.setJsonRequest(new HttpEntity<>(bodyLog, headers).toString());
        integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
        integracaoBoletoPixLog.setUrlRequest(oauthUrl);

        try {
            // A new certificate-bearing client is built on each token request; if it cannot be
            // built, the RestException from getRestTemplate lands in the RestException branch
            // below.
            JsonNode response = getRestTemplate(certificadoBradescoDTO.getArquivoCertificado(),
                    certificadoBradescoDTO.getSenhaCertificado(), certificadoBradescoDTO.getNomeArquivo())
                    .exchange(oauthUrl, HttpMethod.POST, httpEntity, JsonNode.class).getBody();

            // A successful status whose body is empty or lacks access_token still counts as a
            // failure; since it is thrown inside the try, the RestException branch records it and
            // rewraps it with the same status.
            if (Objects.isNull(response) || !response.has(ACCCES_TOKEN)) {
                throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível obter o token para o Bradesco.");
            }

            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            return response;
        }catch (HttpStatusCodeException e) {
            integracaoBoletoPixLog.setJsonResponse(e.getResponseBodyAsString());
            throw new RestException(e.getStatusCode(), String.format("Erro HTTP ao obter token do Bradesco: %s",
                    e.getResponseBodyAsString()), e);
        } catch (RestException e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(e.getStatus(), String.format("Erro ao obter token do Bradesco: %s",
                    e.getMessage()), e);
        } catch (Exception e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("Erro inesperado ao obter token do Bradesco: %s",
                    e.getMessage()), e);
        } finally {
            // Runs on success and on every failure path, after the log fields for that path are
            // set, so each token attempt leaves exactly one save call.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    /**
     * Reads the value under the tax module; both null and empty values raise
     * ParametroNaoEncontradoException naming the enum constant.
     */
    protected String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (StringUtils.isEmpty(valor)) {
                throw new ParametroNaoEncontradoException(String.format("O parâmetro %s não foi configurado.", parametroGeralEnum.name()));
            }
            return valor;
        }
        catch (ParametroNaoEncontradoException e) {
            throw new ParametroNaoEncontradoException(e.getMessage());
        }
    }
    /**
     * Each checked key-store, certificate or TLS exception from loading the certificate becomes a
     * RestException with status 500.
     */
    public RestTemplate getRestTemplate(byte[] certificado, String senhaCertificado, String nomeArquivo) {
        try {
            return RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeArquivo);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException |
                 UnrecoverableKeyException | KeyManagementException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Checks url, then client id, then client secret, and stops at the first empty one with that
     * field's message.
     */
    public static void validarCamposObrigatoriosToken(BradescoOauthDTO bradescoOauth) {
        validarCampo(bradescoOauth.getUrl(), "Url de autenticação não configurada para bradesco");
        validarCampo(bradescoOauth.getClientId(), "ClientID não configurada para o bradesco");
        validarCampo(bradescoOauth.getClientSecret(), "ClientSecret não configurada para o bradesco");
    }

    private static void validarCampo(String valor, String mensagemErro) {
        if (StringUtils.isEmpty(valor)) {
            throw new EloValidationException(mensagemErro);
        }
    }

    /**
     * Only the length is checked, not the characters: "12345678000195" gives "12345678", while any
     * input shorter than 14 characters, or null, is rejected.
     */
    public String cnpjRaiz(String cnpj) {
        if(cnpj != null && cnpj.length() >= 14) {
            return StringUtils.substring(cnpj, 0, 8);
        }

        throw new EloValidationException(String.format("Não foi possivel recuperar o nºraiz do CNPJ. Cnpj não é válido. CNPJ : %s", cnpj));
    }

    /**
     * Takes the last two characters, so "12345678000195" gives "95"; null or any input shorter
     * than 14 characters is rejected.
     */
    public String cnpjControle(String cnpj) {
        if(cnpj != null && cnpj.length() >= 14) {
            return cnpj.substring(cnpj.length() - 2);
        }

        throw new EloValidationException(String.format("Não foi possivel recuperar o nºcontrole do CNPJ. Cnpj não é válido. CNPJ : %s", cnpj));
    }

    /**
     * Plain concatenation with no slash handling, so a base parameter ending in "/" produces a
     * double slash before the path.
     */
    public String urlOauthApiCobranca() {
        return String.format("%s%s",
                getParametro(ParametroGeralEnum.BOLETO_BRADESCO_OAUTH_URL),
                END_POINT_OAUTH_COBRANCA);
    }

    public String urlOauthApiPix() {
        return String.format("%s%s",
                getParametro(ParametroGeralEnum.BOLETO_BRADESCO_API_PIX_URL),
                END_POINT_OAUTH_PIX);
    }


    /**
     * Failures are logged and swallowed, so a failed log save never replaces the token call's own
     * result or exception.
     */
    public void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition)
                    .execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Returns null when the JSON is malformed or does not map to valueType, so callers must check
     * for null rather than catch.
     */
    public <T> T converteErroResposta(String json, Class<T> valueType) {
        try {
            return mapper.readValue(json, valueType);
        } catch (JsonProcessingException e) {
            return null;
        }
    }


}
