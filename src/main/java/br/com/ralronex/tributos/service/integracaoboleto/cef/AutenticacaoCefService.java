/*
 * Obtains an OAuth access token for the Caixa boleto and PIX integrations and turns it into
 * request headers and HTTP clients. getAccessToken first asks the first injected
 * IntegracaoTokenService that accepts JWT tokens for a stored token under the Caixa bank code and
 * the requested operation. Only when none comes back does it POST a client_credentials form to the
 * URL in the BOLETO_CEF_OAUTH_URL general parameter, then hands the JSON reply to that same
 * service to save. builderDadosHeaders validates caller credentials, builderHeaders combines them
 * with the token into JSON request headers, and getRestTemplate builds clients through
 * RestTemplateUtils from optional certificate data.
 */
package br.com.ralronex.tributos.service.integracaoboleto.cef;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.CertificadoCefDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.DadosHeaderCef;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.DadosTokenCef;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.exception.integracao.boleto.cef.AutenticacaoCefException;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;
import br.com.ralronex.tributos.util.RestTemplateUtils;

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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
@RequiredArgsConstructor
public class AutenticacaoCefService {

    private final ParametroGeralService parametroGeralService;
    private final ObjectMapper mapper;
    /**
     * Every IntegracaoTokenService bean Spring injects; getTokenService scans this list in its
     * iteration order and uses the first match.
     */
    private final List<IntegracaoTokenService> integracaoTokenServices;

    private static final String AUTHORIZATION = "Authorization";
    /**
     * Filled by String.format with the token, so a token "abc" becomes the header value "Bearer
     * abc".
     */
    private static final String TOKEN_BEARER = "Bearer %s";

    private static final String HEADER_CLIENT_ID = "client_id";
    private static final String HEADER_CLIENT_SECRET = "client_secret";

    private static final String BODY_GRANT_TYPE = "grant_type";
    private static final String BODY_VALUE_CLIENT_CREDENTIALS = "client_credentials";

    private static final String BODY_CLIENT_ID = "client_id";
    private static final String BODY_CLIENT_SECRET = "client_secret";

    private static final String TAG_ACCESS_TOKEN = "access_token";
    private static final String TAG_MESSAGE = "message";

    private static final String TIPO_TOKEN_JWT = "JWT";

    /**
     * Returns a stored token when one exists, otherwise fetches a new one and returns whatever the
     * token service yields after saving the OAuth reply.
     */
    public String getAccessToken(String clientId, String clientSecret, IntegracaoTokenOperation tokenOperation) {
        IntegracaoTokenService tokenService = getTokenService();

        Optional<String> accessToken = tokenService.getAccessToken(Banco.CODIGO_CAIXA_ECONOMICA, tokenOperation);

        // These checks run even when a stored token exists, so a blank clientId or a null
        // operation always ends with 400; clientSecret is not checked.
        if (StringUtils.isBlank(clientId)) {
            throw new AutenticacaoCefException(HttpStatus.BAD_REQUEST, "Não foi informado o clientId parea recuperar o token.");
        }
        if (tokenOperation == null) {
            throw new AutenticacaoCefException(HttpStatus.BAD_REQUEST, "Não foi informada o tipo de operação para recuperar de token.");
        }

        if (accessToken.isPresent()) {
            return accessToken.get();
        } else {
            // Reached only when no stored token is returned; the full JSON reply is passed on so
            // the token service can extract and persist the token itself.
            JsonNode response = generateNewAccessToken(clientId, clientSecret);

            return tokenService.saveIntegracaoToken(Banco.CODIGO_CAIXA_ECONOMICA, tokenOperation, response);
        }
    }

    /**
     * Sends the client_credentials form and returns the raw JSON reply, which is guaranteed to
     * contain access_token when it returns normally.
     */
    private JsonNode generateNewAccessToken(String clientId, String clientSecret) {
        String oauthUrl = getParametro(ParametroGeralEnum.BOLETO_CEF_OAUTH_URL);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add(BODY_GRANT_TYPE, BODY_VALUE_CLIENT_CREDENTIALS);
        body.add(BODY_CLIENT_ID, clientId);
        body.add(BODY_CLIENT_SECRET, clientSecret);

        HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(body, headers);

        try {
            // No certificate, password or file name is supplied for the OAuth call.
            JsonNode response = criarRestTemplateComCertificado(null, null, null)
                    .exchange(oauthUrl, HttpMethod.POST, httpEntity, JsonNode.class).getBody();

            // Both an empty body and a body without access_token end here with status 400.
            if (Objects.isNull(response) || !response.has(TAG_ACCESS_TOKEN)) {
                throw new AutenticacaoCefException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token para a CEF.");
            }

            return response;
        } catch (RestException e) {
            // An AutenticacaoCefException that reaches this handler, such as the missing-token one
            // above, is rethrown as is, so its message is not parsed as JSON.
            if (e instanceof AutenticacaoCefException) {
                throw e;
            }

            // The RestException message is read as JSON; e.g. '{"message":"invalid client"}'
            // becomes an AutenticacaoCefException with the original status and text "invalid
            // client". Non-JSON text makes converteErroResposta throw 500, and JSON without
            // "message" rethrows the original exception.
            JsonNode jsonNode = converteErroResposta(e.getMessage());

            if (jsonNode.has(TAG_MESSAGE)) {
                throw new AutenticacaoCefException(e.getStatus(), jsonNode.get(TAG_MESSAGE).asText(), e);
            }

            throw e;

        } catch (Exception ex) {
            // Everything else, including the checked keystore and TLS exceptions from building the
            // client, becomes 500 with the cause kept.
            throw new AutenticacaoCefException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
        }
    }

    /**
     * Busca os parâmetros de acordo com o parâmetro geral passado e gera uma {@link AutenticacaoCefException}
     * completa, caso o parâmetro retorne nulo ou vazio.
     *
     * @param parametroGeralEnum {@link ParametroGeralEnum} Objeto enuns que possui um conjunto de dados comuns
     *                           entre os elementos do ParametroGeral
     * @return Valor preenchido no "valor" do parâmetro geral. Caso não exista valor no parâmetro geral uma exception é lançado.
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum) {

        try {
            String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            // isEmpty, not isBlank, so a whitespace-only parameter value is accepted and returned.
            if (Objects.isNull(valor) || StringUtils.isEmpty(valor)) {
                throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
            }

            return valor;
        } catch (ParametroNaoEncontradoException e) {
            // Converted so callers only see AutenticacaoCefException; the status is 500, the
            // message is the parameter description, and the cause is not attached.
            throw new AutenticacaoCefException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Parses an error message as JSON; on failure it throws 500 with the raw text appended to the
     * message.
     */
    private JsonNode converteErroResposta(String json) {

        try {
            return mapper.readValue(json, JsonNode.class);
        } catch (Exception e) {
            throw new AutenticacaoCefException(HttpStatus.INTERNAL_SERVER_ERROR,
                    "Erro ao ler o json do retorno com erro do endpoint de Autenticação do Banco CEF." + json,
                    e);
        }
    }

    // primeiro service que aceita tokens do tipo JWT
    private IntegracaoTokenService getTokenService() {
        // When no service accepts JWT, this throws 400 before any token lookup or argument check
        // in getAccessToken.
        return integracaoTokenServices.stream()
                .filter(s -> s.accept(TIPO_TOKEN_JWT))
                .findFirst()
                .orElseThrow(() -> new AutenticacaoCefException(HttpStatus.BAD_REQUEST, "Não encontrado service para lidar com o tipo de token " + TIPO_TOKEN_JWT)
                );
    }

    /**
     * Builds headers for Caixa API calls: JSON content type, bearer token, and the client id and
     * secret repeated as plain headers.
     */
    public HttpHeaders builderHeaders(DadosHeaderCef dadosHeaderCef) {
        try {
            // A null dadosHeaderCef or missing DadosTokenCef fails here with a
            // NullPointerException, which the catch below turns into 500.
            String token = getAccessToken(dadosHeaderCef.getDadosTokenCef().getClientId(), dadosHeaderCef.getDadosTokenCef().getClientSecret(), dadosHeaderCef.getDadosTokenCef().getIntegracaoTokenOperation());

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set(AUTHORIZATION, String.format(TOKEN_BEARER, token));
            headers.set(HEADER_CLIENT_ID, dadosHeaderCef.getDadosTokenCef().getClientId());
            headers.set(HEADER_CLIENT_SECRET, dadosHeaderCef.getDadosTokenCef().getClientSecret());

            return headers;
        } catch (Exception e) {
            // Every failure, including a 400 from validation or an OAuth error status, is reported
            // as 500 with the message prefixed. The original exception is not attached as cause.
            throw new AutenticacaoCefException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("Erro ao montar o header: %s", e.getMessage()));
        }
    }

    /**
     * Validation runs first, so the DadosHeaderCef it returns always carries a non-null
     * DadosTokenCef with a clientId and operation.
     */
    public DadosHeaderCef builderDadosHeaders(DadosTokenCef dadosTokenCef) {
        validarDadosTokenCef(dadosTokenCef);

        return DadosHeaderCef.builder()
                .dadosTokenCef(dadosTokenCef)
                .build();
    }

    /**
     * Rejects with 400 a null object, a blank clientId or a null operation; clientSecret may be
     * empty.
     */
    private void validarDadosTokenCef(DadosTokenCef dadosTokenCef) {
        if (dadosTokenCef == null) {
            throw new AutenticacaoCefException(HttpStatus.BAD_REQUEST, "DADOSTOKENCEF não pode ser nulo.");
        }

        if (StringUtils.isBlank(dadosTokenCef.getClientId())) {
            throw new AutenticacaoCefException(HttpStatus.BAD_REQUEST, "O campo CLIENTID de DADOSTOKENCEF não pode ser nulo ou vazio.");
        }

        if (dadosTokenCef.getIntegracaoTokenOperation() == null) {
            throw new AutenticacaoCefException(HttpStatus.BAD_REQUEST, "IntegracaoTokenOperation de DADOSTOKENCEF não pode ser nulo.");
        }
    }

    /**
     * A null DTO yields a client without certificate data; otherwise the certificate bytes,
     * password and file name are forwarded. Checked security and IO exceptions become 500.
     */
    public RestTemplate getRestTemplate(CertificadoCefDTO certificadoCefDTO) {
        try {
            if (Objects.isNull(certificadoCefDTO)) {
                return criarRestTemplateComCertificado(null, null, null);
            }
            return criarRestTemplateComCertificado(certificadoCefDTO.getCertificadoCef(), certificadoCefDTO.getSenhaCertificadoCef(), certificadoCefDTO.getNomeArquivoCertificadoCef());
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException |
                 UnrecoverableKeyException | KeyManagementException e) {
            throw new AutenticacaoCefException(HttpStatus.INTERNAL_SERVER_ERROR, "Erro ao criar o RestTemplate para integração com a CEF", e);
        }
    }

    /**
     * Package-private single point where both getRestTemplate and the OAuth request obtain their
     * RestTemplate from RestTemplateUtils.
     */
    RestTemplate criarRestTemplateComCertificado(byte[] certificado, String senhaCertificado, String nomeArquivo) throws KeyStoreException,
            CertificateException,
            IOException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            KeyManagementException {
        return RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeArquivo);
    }
}
