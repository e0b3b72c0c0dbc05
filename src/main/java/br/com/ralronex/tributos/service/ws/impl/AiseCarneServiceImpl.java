/*
 * Generates a carnê through the SOAP web service. Each call logs in first, then AiseWSMapper
 * combines the login response with the debit into a GeraCarneEnvio. The request is sent through
 * the WebServiceTemplate, and the response's retorno is wrapped in a CarneDTO. The bean exists
 * only when the "rest" Spring profile is not active.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.ws.AiseLoginService;
import br.com.ralronex.tributos.ws.domain.GeraCarneEnvio;
import br.com.ralronex.tributos.ws.domain.GeraCarneResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.mapper.AiseWSMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneDTO;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

@Service
@Profile("!rest")
public class AiseCarneServiceImpl implements CarneService {

    private static final Logger LOG = LoggerFactory.getLogger(AiseCarneServiceImpl.class);

    private final WebServiceTemplate aiseWebServiceTemplate;
    private final AiseLoginService aiseLoginService;
    private final AiseWSMapper aiseWSMapper;

    public AiseCarneServiceImpl(WebServiceTemplate aiseWebServiceTemplate, AiseLoginService aiseLoginService, AiseWSMapper aiseWSMapper) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.aiseLoginService = aiseLoginService;
        this.aiseWSMapper = aiseWSMapper;
    }

    @Override
    @SneakyThrows
    public CarneDTO geraCarne(DebitoCarneDTO debitoCarneDTO) {

        // A new login is made on every call; the mapper takes the whole LoginResposta, not just
        // the user key.
        LoginResposta loginResposta = aiseLoginService.login();

        LOG.debug("Requisição para gerar carne com os dados {}", debitoCarneDTO);
        GeraCarneEnvio wsParams = aiseWSMapper.toEnvio(loginResposta, debitoCarneDTO);
        // The cast assumes the unmarshalled reply is a GeraCarneResposta; any other type raises
        // ClassCastException.
        GeraCarneResposta debitosCarneResposta = (GeraCarneResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams);

        return retornoAsObject(debitosCarneResposta);
    }

    /**
     * The raw retorno is handed to CarneDTO unchanged; nothing is parsed here.
     */
    private CarneDTO retornoAsObject(GeraCarneResposta geraCarneResposta) {
        return new CarneDTO(geraCarneResposta.getRetorno());
    }
}
