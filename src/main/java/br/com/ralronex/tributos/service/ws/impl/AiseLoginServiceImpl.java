/*
 * Logs in to the AISE SOAP service and caches the successful reply, so the other AISE services
 * reuse one userKey across calls instead of logging in for each request.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.service.exception.AiseLoginException;
import br.com.ralronex.tributos.util.LoggerPrototype;
import br.com.ralronex.tributos.ws.domain.LoginEnvio;
import br.com.ralronex.tributos.ws.domain.LoginResposta;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

/**
 * SOAP login of the AISE web service (userKey), injected by the other service/ws/impl classes; the
 * AiseLoginService interface (token, LoginRespostaRest) is served by AiseLoginServiceRest.
 */
@Service
@CacheConfig(cacheNames = "login")
public class AiseLoginServiceImpl implements LoggerPrototype {

    private final WebServiceTemplate aiseWebServiceTemplate;

    public AiseLoginServiceImpl(WebServiceTemplate aiseWebServiceTemplate) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
    }


    /**
     * The key is the method name, so every call shares a single entry in the "login" cache; an
     * exception is not cached, so a call after a failed login tries the service again.
     */
    @Cacheable(key = "#root.methodName")
    public LoginResposta login() {
        info("AiseLoginService.login");
        final LoginResposta response = (LoginResposta) aiseWebServiceTemplate
                .marshalSendAndReceive(new LoginEnvio());
        // Only a true retorno is returned and cached; otherwise AiseLoginException stops the
        // caller before it sends its own request.
        if (response.getRetorno()) {
            return response;
        }
        throw new AiseLoginException();
    }
}
