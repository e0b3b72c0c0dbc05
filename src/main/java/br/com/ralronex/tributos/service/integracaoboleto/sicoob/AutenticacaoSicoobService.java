/*
 * Obtains OAuth client-credentials access tokens for the bank's boleto and Pix APIs, and turns
 * them into HTTP headers and certificate-backed RestTemplates. A caller first runs
 * builderDadosHeaders, which validates the token data and copies the certificate fields from
 * ParametroPix. The caller then runs builderHeaders, which goes through getAccessToken. That
 * method returns a token held by the JWT-capable IntegracaoTokenService when one is present.
 * Otherwise it POSTs to the configured OAuth URL over a client-certificate connection and passes
 * the response to that service to save. getRestTemplate builds the client for the actual API call
 * from the same certificate, and failures surface as AutenticacaoSicoobException carrying an HTTP
 * status.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.CertificadoSicoobDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosHeaderSicoob;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosTokenSicoob;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.exception.integracao.boleto.sicoob.AutenticacaoSicoobException;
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

@Slf4j
@Service
@RequiredArgsConstructor
public class AutenticacaoSicoobService {

    /**
     * Scopes requested for the v2 boleto API; getApiScope picks this string only when the API URL
     * contains "v2".
     */
    private static final String SCOPE_API_V2 = "cobranca_boletos_incluir cobranca_boletos_consultar cobranca_boletos_pagador "
        + "cobranca_boletos_solicitacao_movimentacao_consultar cobranca_boletos_solicitacao_movimentacao_incluir "
        + "cobranca_boletos_solicitacao_movimentacao_download";
    /**
     * Scopes used for every boleto API URL that does not contain "v2".
     */
    private static final String SCOPE_API_V3 = "boletos_inclusao boletos_consulta boletos_alteracao webhooks_alteracao "
        + "webhooks_consulta webhooks_inclusao";
    /**
     * Compared case-insensitively against the whole URL, so both "/v2/" and "/V2/" match, and so
     * would any other occurrence of those two characters.
     */
    private static final String API_V2 = "v2";
    private static final String AUTHORIZATION = "Authorization";
    private static final String TOKEN_BEARER = "Bearer %s";
    private static final String BODY_GRANT_TYPE = "grant_type";
    private static final String BODY_VALUE_CLIENT_CREDENTIALS = "client_credentials";
    private static final String BODY_CLIENT_ID = "client_id";
    private static final String BODY_SCOPE = "scope";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    /**
     * Key passed to accept() to pick the token service from the injected list.
     */
    private static final String TIPO_TOKEN_JWT = "JWT";

    private final ParametroGeralService parametroGeralService;
    private final ObjectMapper mapper;
    /**
     * All IntegracaoTokenService beans in the context; getTokenService keeps the first that
     * accepts "JWT".
     */
    private final List<IntegracaoTokenService> integracaoTokenServices;

    /**
     * The token lookup runs before clientId and tokenOperation are checked, but the Optional is
     * only read afterwards. A blank clientId or null operation therefore raises a 400 even when a
     * stored token exists. On a miss, the returned string is whatever saveIntegracaoToken extracts
     * from the raw OAuth response.
     */
    public String getAccessToken(byte[] certificado, String senhaCertificado, String nomeArquivo, String scope,
        String clientId, IntegracaoTokenOperation tokenOperation) {
        final IntegracaoTokenService tokenService = getTokenService();

        final Optional<String> accessToken = tokenService.getAccessToken(Banco.CODIGO_SICOOB, tokenOperation);

        if (StringUtils.isBlank(clientId)) {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST, "Não foi informado o clientId parea recuperar o token.");
        }

        if (tokenOperation == null) {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST,
                "Não foi informada o tipo de operação para recuperar de token.");
        }

        if (accessToken.isPresent()) {
            return accessToken.get();
        }
        // The scope is not validated here; a blank scope is sent to the server as given.
        JsonNode response = generateNewAccessToken(certificado, senhaCertificado, nomeArquivo, scope, clientId);

        return tokenService.saveIntegracaoToken(Banco.CODIGO_SICOOB, tokenOperation, response);
    }

    /**
     * Sends a form-encoded client_credentials grant with client_id and scope only; the other
     * credential is the client certificate loaded into the RestTemplate.
     */
    private JsonNode generateNewAccessToken(byte[] certificado, String senhaCertificado, String nomeArquivo, String scope,
        String clientId) {
        final String oauthUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_URL);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        final MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add(BODY_GRANT_TYPE, BODY_VALUE_CLIENT_CREDENTIALS);
        body.add(BODY_CLIENT_ID, clientId);
        body.add(BODY_SCOPE, scope);

        final HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(body, headers);
        try {
            // A new RestTemplate is built on every call from the certificate bytes, password and
            // file name.
            final JsonNode response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeArquivo)
                .exchange(oauthUrl, HttpMethod.POST, httpEntity, JsonNode.class).getBody();

            // A missing body or a body without access_token is treated as an authentication
            // failure.
            if (Objects.isNull(response) || !response.has(TAG_ACCESS_TOKEN)) {
                throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token.");
            }

            return response;
        } catch (RestException e) {
            throw new AutenticacaoSicoobException(e.getStatus(), e.getMessage(), e);
        } catch (Exception ex) {
            throw new AutenticacaoSicoobException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
        }
    }

    /**
     * Reads the parameter for the tributary module and treats null or empty as missing. The
     * not-found exception is re-thrown as a 500 carrying only its message. Other exceptions from
     * the parameter service propagate unchanged.
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            final String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (Objects.isNull(valor) || org.apache.commons.lang.StringUtils.isEmpty(valor)) {
                throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
            }
            return valor;
        } catch (ParametroNaoEncontradoException e) {
            throw new AutenticacaoSicoobException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * When several services accept "JWT", list order decides; when none does, a 400 is raised.
     */
    private IntegracaoTokenService getTokenService() {
        return integracaoTokenServices.stream()
            .filter(s -> s.accept(TIPO_TOKEN_JWT))
            .findFirst()
            .orElseThrow(
                () -> new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST,
                    "Não encontrado service para lidar com o tipo de token JWT"));
    }

    /**
     * A null URL throws NullPointerException.
     */
    public boolean isApiV2(String urlApiBoleto) {
        return urlApiBoleto.toUpperCase().contains(API_V2.toUpperCase());
    }

    public String getApiScope(String urlApiBoleto) {
        return isApiV2(urlApiBoleto) ? SCOPE_API_V2 : SCOPE_API_V3;
    }

    /**
     * Token data is validated before the certificate, so a null DadosTokenSicoob is reported even
     * when ParametroPix is also missing.
     */
    public DadosHeaderSicoob builderDadosHeaders(ParametroPix parametroPix, DadosTokenSicoob dadosTokenSicoob) {
        validarDadosTokenSicoob(dadosTokenSicoob);

        return DadosHeaderSicoob.builder()
            .certificadoSicoobDTO(builderCertificado(parametroPix))
            .dadosTokenSicoob(dadosTokenSicoob)
            .build();
    }

    /**
     * Requires a non-null ParametroPix with a non-null password; certificate bytes and file name
     * are not checked. Example: a password of "" passes the null check here but is rejected as
     * blank by validarCamposCertificado with a 400.
     */
    private CertificadoSicoobDTO builderCertificado(ParametroPix parametroPix) {
        if (parametroPix != null && parametroPix.getSenhaCertificadoSicoob() != null) {
            validarCamposCertificado(parametroPix);

            return CertificadoSicoobDTO.builder()
                .certificadoSicoob(parametroPix.getCertificadoSicoob())
                .nomeArquivoCertificadoSicoob(parametroPix.getNomeArquivoCertificadoSicoob())
                .senhaCertificadoSicoob(parametroPix.getSenhaCertificadoSicoob())
                .build();
        } else {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST,
                "ParametroPix com os dados do certificado não pode ser nulo "
                    + "ao construir certificado.");
        }
    }

    private void validarCamposCertificado(ParametroPix p) {
        if (StringUtils.isBlank(p.getSenhaCertificadoSicoob())) {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST, "O campo senhaCertificadoSicoob é obrigatório.");
        }
    }

    /**
     * Checks run in order and stop at the first failure: null object, blank scope, blank clientId,
     * null operation.
     */
    private void validarDadosTokenSicoob(DadosTokenSicoob dadosTokenSicoob) {
        if (dadosTokenSicoob == null) {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST, "DADOSTOKENSICOOB não pode ser nulo.");
        }

        if (StringUtils.isBlank(dadosTokenSicoob.getScope())) {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST,
                "O campo SCOPE de DadosTokenSicoob não pode ser nulo ou vazio.");
        }

        if (StringUtils.isBlank(dadosTokenSicoob.getClientId())) {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST,
                "O campo CLIENTID de DadosTokenSicoob não pode ser nulo ou vazio.");
        }

        if (dadosTokenSicoob.getIntegracaoTokenOperation() == null) {
            throw new AutenticacaoSicoobException(HttpStatus.BAD_REQUEST,
                "IntegracaoTokenOperation de DadosTokenSicoob não pode ser nulo.");
        }
    }

    /**
     * Expects the DadosHeaderSicoob built by builderDadosHeaders. Any failure, including 400s from
     * getAccessToken and null fields, is rewrapped as a 500 with "Erro ao montar o header:"
     * prefixed, and the cause is not kept.
     */
    public HttpHeaders builderHeaders(DadosHeaderSicoob dadosHeaderSicoob) {
        try {
            String token = getAccessToken(dadosHeaderSicoob.getCertificadoSicoobDTO().getCertificadoSicoob(),
                dadosHeaderSicoob.getCertificadoSicoobDTO().getSenhaCertificadoSicoob(),
                dadosHeaderSicoob.getCertificadoSicoobDTO().getNomeArquivoCertificadoSicoob(),
                dadosHeaderSicoob.getDadosTokenSicoob().getScope(), dadosHeaderSicoob.getDadosTokenSicoob().getClientId(),
                dadosHeaderSicoob.getDadosTokenSicoob().getIntegracaoTokenOperation());

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set(AUTHORIZATION, String.format(TOKEN_BEARER, token));
            // The client id is sent as its own header alongside the bearer token.
            headers.set("client_id", dadosHeaderSicoob.getDadosTokenSicoob().getClientId());
            return headers;
        } catch (Exception e) {
            throw new AutenticacaoSicoobException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("Erro ao montar o header: %s",
                e.getMessage()));
        }
    }

    /**
     * Only the checked keystore and TLS exceptions are converted to a 500 with their cause;
     * unchecked exceptions propagate as they are.
     */
    public RestTemplate getRestTemplate(CertificadoSicoobDTO certificadoSicoobDTO) {
        try {
            return RestTemplateUtils.getRestTemplateComCertificado(certificadoSicoobDTO.getCertificadoSicoob(),
                certificadoSicoobDTO.getSenhaCertificadoSicoob(), certificadoSicoobDTO.getNomeArquivoCertificadoSicoob());
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableKeyException
            | KeyManagementException e) {
            throw new AutenticacaoSicoobException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }
}
