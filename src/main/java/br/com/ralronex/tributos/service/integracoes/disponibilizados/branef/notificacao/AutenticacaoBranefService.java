/*
 * Supplies a token per entidade for calls to the remote service. obterTokenValido first asks
 * BranefTokenManager for a cached, unexpired token and runs autenticar only on a miss. autenticar
 * loads the entidade's credentials from BranefConfiguracaoService and POSTs the login and password
 * as JSON to the base URL plus /api/v1/auth. It checks the response, reads the expiry from the
 * token's own exp claim and stores the token back in the manager. The cache key includes the
 * current tenant, so callers must run with the tenant context set.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.dto.integracaobranef.BranefCredenciaisDTO;
import br.com.ralronex.tributos.dto.integracaobranef.webhook.BranefAutenticacaoRequestDTO;
import br.com.ralronex.tributos.dto.integracaobranef.webhook.BranefAutenticacaoResponseDTO;
import br.com.ralronex.tributos.util.JWTTokenUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@AllArgsConstructor
public class AutenticacaoBranefService {

    private static final String CAMINHO_AUTH = "/api/v1/auth";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final BranefConfiguracaoService branefConfiguracaoService;
    private final BranefTokenManager tokenManager;

    /**
     * Obtem um token valido para a BRANEF da entidade.
     * Se nao houver token ou expirar, realiza uma nova autenticacao.
     *
     * @return String The access token
     */
    public String obterTokenValido(Long entidade) {
        // orElseGet keeps autenticar lazy, so the network call happens only when no valid token
        // exists for this tenant and entidade.
        return tokenManager.getValidToken(entidade)
                .orElseGet(() -> autenticar(entidade));
    }

    private String autenticar(Long entidade) {
        log.debug("Gerando novo token de autenticação Branef para a entidade: {} e tenant: {}", entidade, TenantContextHolder.getCurrentTenantId());

        try {
            // Throws EloValidationException when the configuration is missing or incomplete, and
            // the catch below rewraps it with a prefixed message.
            BranefCredenciaisDTO credenciais = branefConfiguracaoService.getCredenciais(entidade);
            String url = credenciais.urlBase() + CAMINHO_AUTH;
            BranefAutenticacaoRequestDTO request = BranefAutenticacaoRequestDTO.of(
                    credenciais.login(),
                    credenciais.senha());

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);

            // A new RestTemplate is built for each authentication, with the timeouts from
            // criarRestTemplate; a non-2xx reply or a connection failure throws from exchange and
            // lands in the catch.
            BranefAutenticacaoResponseDTO response = criarRestTemplate()
                    .exchange(
                            url,
                            HttpMethod.POST,
                            new HttpEntity<>(request, headers),
                            BranefAutenticacaoResponseDTO.class)
                    .getBody();

            // Must run before the token is used, so that a null body or a blank token stops here
            // instead of failing inside the JWT decoding.
            validarResposta(response);

            // The expiry is read from the token itself, so the cache window matches the exp claim
            // the token carries.
            LocalDateTime expiracao = extrairExpiracaoDoToken(response.getToken());

            log.debug("Token Branef gerado com expiracao em: {}", expiracao);
            tokenManager.setToken(entidade, response.getToken(), expiracao);
            return response.getToken();

        } catch (Exception e) {
            log.error("Erro na autenticação BRANEF", e);
            // Any failure here, including an HTTP error or a missing or malformed "exp", drops
            // this entidade's cached token and surfaces only the message as EloValidationException.
            tokenManager.clearToken(entidade);
            throw new EloValidationException("Falha na autenticação com a BRANEF: " + e.getMessage());
        }
    }

    private void validarResposta(BranefAutenticacaoResponseDTO response) {
        if (response == null || response.getToken() == null || response.getToken().isBlank()) {
            throw new EloValidationException("Token não retornado pela autenticação BRANEF");
        }
    }

    @SuppressWarnings("unchecked")
    private LocalDateTime extrairExpiracaoDoToken(String token) {
        Map<String, ?> tokenDecodificado = JWTTokenUtils.decodeToken(token);
        Map<String, Object> payload = (Map<String, Object>) tokenDecodificado.get("payload");

        Object exp = payload.get("exp");
        // Going through toString lets any numeric or string form of exp parse, as long as its text
        // is a whole number. A missing exp gives NullPointerException and a fractional or
        // non-numeric value gives NumberFormatException, and the catch in autenticar turns both
        // into EloValidationException.
        long expiracaoEpochSegundos = Long.parseLong(exp.toString());

        // exp counts seconds since the epoch; converting in the system default zone gives the same
        // local clock that BranefTokenManager compares against with LocalDateTime.now().
        return Instant.ofEpochSecond(expiracaoEpochSegundos)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    /**
     * Package-private and non-final, so it can be overridden within this package. Connecting waits
     * at most 5 s and each read at most 30 s.
     */
    RestTemplate criarRestTemplate() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(CONNECT_TIMEOUT_MS);
        requestFactory.setReadTimeout(READ_TIMEOUT_MS);
        return new RestTemplate(requestFactory);
    }
}
