/*
 * Chooses the Aise web service base URL for parcelamento calls from the URL_AISE_WS_PARCELAMENTO
 * parameter of the tax module. If that parameter is missing or has an empty value, or the
 * environment is local, it returns the configured Aise base URL and leaves the headers untouched.
 * Otherwise it returns the parameter value and sets the caller's Host header to this environment's
 * host.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.AmbienteUtils;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class AiseUrlParcelamentoResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(AiseUrlParcelamentoResolver.class);

    private final ParametroGeralService parametroGeralService;

    private final TributosProperties tributosProperties;

    private final ConfigurableEnvironment environment;

    /**
     * Mutates the given headers, so the caller must send its request with this same object, after
     * this call, for the Host override to apply.
     */
    public String buildUrlAiseAndSetHostHeader(HttpHeaders headers){
        final ParametroGeral parametroUrlAiseWsParcelamento = parametroGeralService.findByParametroAndModulo(ParametroGeralEnum.URL_AISE_WS_PARCELAMENTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        // StringUtils.isEmpty counts only null and "" as empty, so a value made of spaces still
        // takes the custom branch.
        if (Objects.isNull(parametroUrlAiseWsParcelamento) || StringUtils.isEmpty(parametroUrlAiseWsParcelamento.getValor()) || AmbienteUtils.isLocalEnvironment(environment)) {
            LOGGER.debug("Utilizando url padrão para o WS aise: {}", tributosProperties.getAise().getWsBaseUrl());
            return tributosProperties.getAise().getWsBaseUrl();
        }else{
            String host = AmbienteUtils.getHost(environment);
            headers.set("Host", host);
            LOGGER.debug("Utilizando url customizada para o WS aise: {} (host: {})", parametroUrlAiseWsParcelamento.getValor(), host);
            return parametroUrlAiseWsParcelamento.getValor();
        }
    }
}
