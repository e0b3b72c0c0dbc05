/*
 * Saves a new bairro in the único service through BairroFeignClient, asking the authentication
 * client for a fresh token on every call and passing it with the DTO. On a FeignException it logs
 * the message, the response body and the DTO, then throws UnicoClientException with the Feign
 * exception as its cause.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.tributos.security.AuthenticationClientUnico;
import br.com.ralronex.unico.client.BairroFeignClient;
import br.com.ralronex.unico.client.dto.BairroDTO;
import br.com.ralronex.unico.exception.UnicoClientException;

import feign.FeignException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BairroClientUnico {

    private static final Logger LOGGER = LoggerFactory.getLogger(BairroClientUnico.class);
    private static final String MSGAUTENTICADOSUCESSO = "Autenticado no único com sucesso";

    private final BairroFeignClient bairroFeignClient;
    private final AuthenticationClientUnico authClient;

    public BairroClientUnico(BairroFeignClient bairroFeignClient, AuthenticationClientUnico authenticationClient) {
         this.bairroFeignClient = bairroFeignClient;
         this.authClient = authenticationClient;
    }

    public BairroDTO saveBairro(BairroDTO bairroDTO) {
        try {
            // Getting the token sits inside the try, so a FeignException raised during
            // authentication is logged and wrapped the same way as one from the save.
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            return bairroFeignClient.saveBairro(token, bairroDTO);
        } catch (FeignException ex) {
            LOGGER.error("Erro inesperado ao salvar o bairro no único. [{}]\nResponse: {}", ex.getMessage(), ex.contentUTF8(), ex);
            LOGGER.error("BairroDTO. [{}]", bairroDTO);
            throw new UnicoClientException("Não foi possível inserir o novo bairro no único", ex);
        }
    }
}
