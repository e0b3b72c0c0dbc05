/*
 * Saves a new cidade in the único service through CidadeFeignClient, asking the authentication
 * client for a fresh token on every call and passing it with the DTO. On a FeignException it logs
 * the message, the response body and the DTO, then throws UnicoClientException with the Feign
 * exception as its cause.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.tributos.security.AuthenticationClientUnico;
import br.com.ralronex.unico.client.CidadeFeignClient;
import br.com.ralronex.unico.client.dto.CidadeDTO;
import br.com.ralronex.unico.exception.UnicoClientException;

import feign.FeignException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CidadeClientUnico {

    private static final Logger LOGGER = LoggerFactory.getLogger(CidadeClientUnico.class);
    private static final String MSGAUTENTICADOSUCESSO = "Autenticado no único com sucesso";

    private final CidadeFeignClient cidadeFeignClient;
    private final AuthenticationClientUnico authClient;

    public CidadeClientUnico(CidadeFeignClient cidadeFeignClient, AuthenticationClientUnico authenticationClient) {
        this.cidadeFeignClient = cidadeFeignClient;
        this.authClient = authenticationClient;
    }

    public CidadeDTO saveCidade(CidadeDTO cidadeDTO) {
        try {
            // Getting the token sits inside the try, so a FeignException raised during
            // authentication is logged and wrapped the same way as one from the save.
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            return cidadeFeignClient.saveCidade(token, cidadeDTO);
        } catch (FeignException ex) {
            LOGGER.error("Erro inesperado ao salvar a cidade no único. [{}]\nResponse: {}", ex.getMessage(), ex.contentUTF8(), ex);
            LOGGER.error("CidadeDTO. [{}]", cidadeDTO);
            throw new UnicoClientException("Não foi possível inserir a nova cidade no único", ex);
        }
    }
}
