package br.com.ralronex.tributos.service.cenprotms.auth;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * Gerenciador de tokens de autenticação CENPROTMS
 * 
 * Encapsula toda a lógica de gestão de tokens incluindo:
 * - Armazenamento e validação de tokens
 * - Controle de expiração com buffer de segurança
 * - Parsing de datas de validade
 */
@Slf4j
public class CenprotMSTokenManager {

    /**
     * Validade strings must match this pattern exactly, for example 'yyyy-MM-dd 18:30:00'.
     * Anything else fails parsing.
     */
    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int TOKEN_BUFFER_HOURS = 1;

    @Data
    @Builder
    private static class TokenData {
        private String token;
        private LocalDateTime expiry;
        private String usuario;
    }

    /**
     * State is per instance, so each manager starts with no token.
     */
    private Optional<TokenData> currentTokenData = Optional.empty();

    /**
     * Obtém token válido se existir e ainda estiver dentro do período de validade
     * 
     * @return Optional contendo o token se válido, empty caso contrário
     */
    public Optional<String> getValidToken() {
        return currentTokenData
            .filter(this::isTokenValid)
            .map(TokenData::getToken);
    }

    /**
     * Armazena um novo token com sua data de validade
     * 
     * @param token Token de autenticação
     * @param validadeString Data de validade no formato "yyyy-MM-dd HH:mm:ss"
     * @param usuario Usuário associado ao token
     */
    public void setToken(String token, String validadeString, String usuario) {
        // A blank token is ignored and any previously stored token is kept.
        if (token == null || token.isBlank()) {
            log.warn("Token vazio recebido, não armazenando");
            return;
        }

        // Parsed before assignment, so a null, blank or malformed validade throws and leaves the
        // current token untouched.
        LocalDateTime expiry = parseValidadeToken(validadeString);
        
        currentTokenData = Optional.of(TokenData.builder()
            .token(token)
            .expiry(expiry)
            .usuario(usuario)
            .build());
    }

    /**
     * Valida se o token ainda está dentro do período de validade com buffer de segurança
     * 
     * @param tokenData Dados do token
     * @return true se válido, false caso contrário
     */
    private boolean isTokenValid(TokenData tokenData) {
        // Valid only strictly before expiry minus TOKEN_BUFFER_HOURS. An expiry of 18:00:00 stops
        // reuse at 17:00:00. The comparison uses the local clock with no zone conversion.
        return Optional.ofNullable(tokenData)
            .map(TokenData::getExpiry)
            .map(expiry -> expiry.minusHours(TOKEN_BUFFER_HOURS))
            .map(expiryWithBuffer -> LocalDateTime.now().isBefore(expiryWithBuffer))
            .orElse(false);
    }

    /**
     * Faz parse da string de validade do token
     * 
     * @param validadeString String de data no formato "yyyy-MM-dd HH:mm:ss"
     * @return LocalDateTime correspondente
     * @throws IllegalArgumentException se o formato for inválido
     */
    private LocalDateTime parseValidadeToken(String validadeString) {
        return Optional.ofNullable(validadeString)
            .map(String::trim)
            .filter(s -> !s.isEmpty())
            .map(s -> {
                try {
                    return LocalDateTime.parse(s, FORMATTER);
                } catch (DateTimeParseException e) {
                    log.error("Erro ao parsear validade do token: '{}'", s, e);
                    throw new IllegalArgumentException("Formato de data inválido: " + s, e);
                }
            })
            .orElseThrow(() -> new IllegalArgumentException("String de validade não pode ser vazia ou nula"));
    }

    /**
     * Limpa o token armazenado
     */
    public void clearToken() {
        currentTokenData = Optional.empty();
    }
}
