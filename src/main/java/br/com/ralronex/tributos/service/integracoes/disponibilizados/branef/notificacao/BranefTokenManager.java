/*
 * Caches access tokens with their expiry, keyed by the current tenant id and entidade, and returns
 * only tokens that stay valid for at least one more minute. AutenticacaoBranefService reads
 * through getValidToken, writes with setToken after a successful login and calls clearToken when
 * authentication fails.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Builder;
import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * This keeps one token per tenant and entidade in memory only, so entries are lost on restart and
 * not shared between application instances.
 */
@Component
public class BranefTokenManager {

    /**
     * Safety margin subtracted from the expiry, so that a token is not handed out just before it
     * lapses.
     */
    private static final int TOKEN_BUFFER_MINUTES = 1;

    /**
     * Concurrent requests of the same tenant and entidade may both authenticate. The last setToken
     * wins.
     */
    private final Map<String, TokenData> tokensPorTenant = new ConcurrentHashMap<>();

    @Data
    @Builder
    private static class TokenData {
        private String token;
        private LocalDateTime expiracao;
    }

    public Optional<String> getValidToken(Long entidade) {
        // Expired entries are not removed here; they stay in the map until setToken overwrites
        // them or clearToken removes them.
        return Optional.ofNullable(tokensPorTenant.get(chave(entidade)))
                .filter(this::isTokenValid)
                .map(TokenData::getToken);
    }

    public void setToken(Long entidade, String token, LocalDateTime expiracao) {
        // A null or blank token is ignored without error, and any previous entry is left in place.
        if (Objects.nonNull(token) && !token.isBlank()) {
            tokensPorTenant.put(chave(entidade), TokenData.builder()
                    .token(token)
                    .expiracao(expiracao)
                    .build());
        }
    }

    public void clearToken(Long entidade) {
        tokensPorTenant.remove(chave(entidade));
    }

    private String chave(Long entidade) {
        // The tenant id is read from TenantContextHolder at call time, so get, set and clear must
        // run in the same tenant context to reach the same entry. A null tenant id becomes the
        // text "null" in the key.
        return TenantContextHolder.getCurrentTenantId() + ":" + entidade;
    }

    private boolean isTokenValid(TokenData tokenData) {
        // Example: a token expiring at 10:00 is valid while now is before 09:59. At 09:59 or
        // later, or with a null expiry, it counts as invalid, and a new authentication follows.
        return Optional.ofNullable(tokenData)
                .map(TokenData::getExpiracao)
                .map(expiracao -> expiracao.minusMinutes(TOKEN_BUFFER_MINUTES))
                .map(expiracaoComBuffer -> LocalDateTime.now().isBefore(expiracaoComBuffer))
                .orElse(false);
    }
}
