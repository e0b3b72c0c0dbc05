/*
 * Saves a new logradouro in the único service through LogradouroFeignClient, fetching a fresh
 * token from the authentication client on every call and sending it with the DTO. On a
 * FeignException it logs the DTO first, then the message and response body, and throws
 * UnicoClientException with the Feign exception as its cause.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.tributos.security.AuthenticationClientUnico;
import br.com.ralronex.unico.client.LogradouroFeignClient;
import br.com.ralronex.unico.client.dto.LogradouroDTO;
import br.com.ralronex.unico.exception.UnicoClientException;

import feign.FeignException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogradouroClientUnico {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogradouroClientUnico.class);
    private static final String MSGAUTENTICADOSUCESSO = "Autenticado no único com sucesso";

    private final LogradouroFeignClient logradouroFeignClient;
    private final AuthenticationClientUnico authClient;

    public LogradouroClientUnico(final LogradouroFeignClient logradouroFeignClient, final AuthenticationClientUnico authenticationClient) {
        this.logradouroFeignClient = logradouroFeignClient;
        this.authClient = authenticationClient;
    }

    public LogradouroDTO saveLogradouro(LogradouroDTO logradouroDTO) {
        try {
            // Authentication runs inside the try, so a FeignException raised while getting the
            // token is handled the same way as a failed save.
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            return logradouroFeignClient.saveLogradouro(token, logradouroDTO);
        } catch (FeignException ex) {
            LOGGER.error("LogradouroDTO. [{}]", logradouroDTO);
            LOGGER.error("Erro inesperado ao salvar o logradouro no único. [{}]\nResponse: {}", ex.getMessage(), ex.contentUTF8(), ex);
            throw new UnicoClientException("Não foi possível inserir o novo logradouro no único", ex);
        }
    }

}
