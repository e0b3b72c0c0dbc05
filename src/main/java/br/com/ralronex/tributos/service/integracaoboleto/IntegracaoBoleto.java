/*
 * Provides shared support for bank boleto integrations that subclasses build on: OAuth access
 * tokens, request logging, HTTP clients, parameter lookup and a CRC-16 checksum. getAccessToken
 * asks the IntegracaoTokenService chosen by token type for a stored token. Only when there is none
 * does it post the given form body with HTTP Basic credentials, over a RestTemplate built from the
 * certificate data, and hand the JSON reply to that same service to store. Log records are saved
 * through their own transaction template.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosCertificadoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosIntegracaoOauth;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Base64;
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
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@AllArgsConstructor
@Slf4j
public abstract class IntegracaoBoleto {

    /**
     * getTokenService takes the first service in list order whose accept matches the requested
     * type.
     */
    private final List<IntegracaoTokenService> integracaoTokenServices;
    private final ParametroGeralService parametroGeralService;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    private final TransactionDefinition transactionDefinition;

    /**
     * A stored token for this bank and operation wins. Otherwise the value returned is whatever
     * saveIntegracaoToken yields for the new response. A failed fetch surfaces as
     * EloValidationException.
     */
    protected String getAccessToken(Long codigoBanco, IntegracaoTokenOperation integracaoTokenOperation, DadosIntegracaoOauth dadosIntegracaoOauth, DadosCertificadoDTO dadosCertificado, MultiValueMap<String, String> body, String tipoToken) {

        IntegracaoTokenService tokenService = getTokenService(tipoToken);

        Optional<String> accessToken = tokenService.getAccessToken(codigoBanco, integracaoTokenOperation);
        if (accessToken.isPresent()) {
            return accessToken.get();
        }

        JsonNode response = generateNewAccessToken(dadosIntegracaoOauth, dadosCertificado, body);
        return tokenService.saveIntegracaoToken(codigoBanco, integracaoTokenOperation, response);
    }

    private JsonNode generateNewAccessToken(DadosIntegracaoOauth dadosIntegracaoOauth, DadosCertificadoDTO dadosCertificado, MultiValueMap<String, String> body) {
        // Basic credentials are clientId and clientSecret joined by a colon, then Base64-encoded;
        // for example, id "a" and secret "b" encode "a:b" as "YTpi".
        String authorizationBase64 = Base64.getEncoder().encodeToString((dadosIntegracaoOauth.getClientId() + ":" + dadosIntegracaoOauth.getClientSecret()).getBytes());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set(HttpHeaders.AUTHORIZATION, String.format("Basic %s", authorizationBase64));
        HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(body, headers);

        try {
            RestTemplate httpClientTemplate = getHttpClientTemplate(dadosCertificado);
            JsonNode response = httpClientTemplate.exchange(dadosIntegracaoOauth.getOauthUrl(), HttpMethod.POST, httpEntity, JsonNode.class).getBody();

            // A reply without an access_token field counts as a failure even when the HTTP status
            // was successful.
            if (Objects.isNull(response) || !response.has("access_token"))
                throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token.");

            return response;

        } catch (Exception ex) {
            // Any failure in the try, including the RestException just above and any certificate
            // or HTTP error, is rethrown as EloValidationException with the original exception's
            // text in the message.
            throw new EloValidationException(String.format("Erro ao tentar executar a requisição de geração de token da integração de boleto. %s", ex));
        }
    }

    /**
     * Subclass hook that builds the token request's form body from the OAuth data; nothing in this
     * class calls it.
     */
    protected abstract MultiValueMap<String, String> authBodyBuilder(DadosIntegracaoOauth dadosIntegracaoOauth);

    protected void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        // The save runs through a TransactionTemplate built from the injected definition. A failed
        // save, also at commit, is only logged, so a log error never reaches the caller.
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    protected RestTemplate getHttpClientTemplate(DadosCertificadoDTO dadosCertificado) throws UnrecoverableKeyException, CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        return RestTemplateUtils.getHttpClientTemplate(dadosCertificado);
    }

    /**
     * Throws EloValidationException when no registered service accepts the type.
     */
    protected IntegracaoTokenService getTokenService(String tipo) {
        return integracaoTokenServices.stream()
                .filter(s -> s.accept(tipo))
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Não encontrado service para lidar com o tipo de token DEFAULT"));
    }

    /**
     * Reads the parameter for the tax module. A missing parameter becomes a 404 RestException, and
     * a null or empty value becomes a 400. A whitespace-only value passes, because
     * StringUtils.isEmpty checks only for null and zero length.
     */
    protected String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (StringUtils.isEmpty(valor))
                throw new RestException(HttpStatus.BAD_REQUEST, String.format("O parâmetro %s não foi configurado.", parametroGeralEnum.name()));
            return valor;
        } catch (ParametroNaoEncontradoException e) {
            throw new RestException(HttpStatus.NOT_FOUND, e.getMessage());
        }
    }

    /**
     * CRC-16 with polynomial 0x1021 and start value 0xFFFF. It reads each byte most significant
     * bit first, with no reflection and no final XOR. The ASCII input "123456789" gives 0x29B1,
     * and an empty array returns 0xFFFF.
     */
    protected int calculateCRC16CCITT(byte[] bytes) {
        int crc = 0xFFFF;
        int polynomial = 0x1021;

        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                // Shift binds tighter than &, so this reads bit (7 - i) of b; the sign-extended
                // high bits of a negative byte are masked off by & 1.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                // Only bit 15 is tested, so bits shifted above it never affect the result.
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }

        // Clears the bits above the low 16 that the left shifts accumulated.
        crc &= 0xFFFF;
        return crc;
    }
}
