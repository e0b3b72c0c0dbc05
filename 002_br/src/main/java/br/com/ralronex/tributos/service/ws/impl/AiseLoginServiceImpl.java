package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.service.exception.AiseLoginException;
import br.com.ralronex.tributos.service.ws.AiseLoginService;
import br.com.ralronex.tributos.util.LoggerPrototype;
import br.com.ralronex.tributos.ws.domain.LoginEnvio;
import br.com.ralronex.tributos.ws.domain.LoginResposta;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

@Service
@CacheConfig(cacheNames = "login")
public class AiseLoginServiceImpl implements LoggerPrototype, AiseLoginService {

    private final WebServiceTemplate aiseWebServiceTemplate;

    public AiseLoginServiceImpl(WebServiceTemplate aiseWebServiceTemplate) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
    }


    @Override
    @Cacheable(key = "#root.methodName")
    public LoginResposta login() {
        info("AiseLoginService.login");
        final LoginResposta response = (LoginResposta) aiseWebServiceTemplate
                .marshalSendAndReceive(new LoginEnvio());
        if (response.getRetorno()) {
            return response;
        }
        throw new AiseLoginException();
    }
}
