/*
 * Looks up the debts registered under a CPF through the SOAP web service and returns them as
 * DebitoDTO items. Each public method logs in, puts the CPF and the login's user key into a
 * GetDebitosCpfEnvio, and sends it through the WebServiceTemplate. It then passes the reply to
 * retornoAsObjectCpf, which parses the JSON in retorno and maps each item with DebitoMapper.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.core.exception.JsonFormatException;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoHandler;
import br.com.ralronex.tributos.service.DebitoCpfService;
import br.com.ralronex.tributos.util.LoggerPrototype;
import br.com.ralronex.tributos.ws.domain.GetDebitosCpfEnvio;
import br.com.ralronex.tributos.ws.domain.GetDebitosCpfResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

/**
 * Fetches debts by CPF. Both public methods send the same request and differ only in whether the
 * result is grouped.
 */
@Service
@Profile("!rest")
public class AiseDebitosCpfServiceImpl implements LoggerPrototype,
        DebitoCpfService {

    /**
     * All four collaborators are injected once through the constructor and never reassigned, so a
     * single instance can serve concurrent calls without shared mutable state of its own.
     */
    private final WebServiceTemplate aiseWebServiceTemplate;
    private final ObjectMapper objectMapper;
    private final DebitoMapper debitoMapper;
    private final AiseLoginServiceImpl aiseLoginService;

    public AiseDebitosCpfServiceImpl(WebServiceTemplate aiseWebServiceTemplate, ObjectMapper objectMapper,
                                     DebitoMapper debitoMapper, AiseLoginServiceImpl aiseLoginService) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.objectMapper = objectMapper;
        this.debitoMapper = debitoMapper;
        this.aiseLoginService = aiseLoginService;
    }

    /**
     * The result comes from retornoAsObjectCpf and is then passed through DebitoHandler before it
     * is returned.
     */
    @Override
    public List<DebitoDTO> getDebitosAgrupadosCpf(String cpf) {
        // A login runs on every call, and its user key authorises only this request.
        LoginResposta loginResposta = aiseLoginService.login();

        GetDebitosCpfEnvio wsParams = new GetDebitosCpfEnvio();
        // The CPF is sent exactly as given. No format, null or blank check happens here, so the
        // web service decides what to do with bad input.
        wsParams.setCpf(cpf);
        wsParams.setUserKey(loginResposta.getUserKey());

        // The reply is cast to GetDebitosCpfResposta, so a reply of any other type raises
        // ClassCastException.
        GetDebitosCpfResposta debitosCpfResposta = (GetDebitosCpfResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams);
        List<DebitoDTO> debitos = retornoAsObjectCpf(debitosCpfResposta);
        // Groups the parsed entries by contract and parcel. getDebitosCpf returns the same entries
        // ungrouped.
        return DebitoHandler.agrupaContratoParcela(debitos);
    }

    @Override
    public List<DebitoDTO> getDebitosCpf(String cpf) {
        // Like the grouped variant, this call logs in on its own and shares no login reply with
        // it.
        LoginResposta loginResposta = aiseLoginService.login();

        GetDebitosCpfEnvio wsParams = new GetDebitosCpfEnvio();
        wsParams.setCpf(cpf);
        wsParams.setUserKey(loginResposta.getUserKey());

        GetDebitosCpfResposta debitosCpfResposta = (GetDebitosCpfResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams);
        // The parsed list is returned as is, with no grouping step applied.
        return retornoAsObjectCpf(debitosCpfResposta);
    }

    /**
     * Returns an empty list only when parsing yields null. Otherwise it returns one DebitoDTO per
     * JSON item.
     */
    private List<DebitoDTO> retornoAsObjectCpf(GetDebitosCpfResposta getDebitosCpfResposta) {
        // Starts as null so the value can be assigned inside the try block and checked after it.
        DebitoTransportDTO transport = null;
        try {
            // retorno carries JSON. Jackson parse errors are IOExceptions, so malformed text is
            // logged and rethrown as JsonFormatException.
            transport = objectMapper.readValue(getDebitosCpfResposta.getRetorno(), DebitoTransportDTO.class);
        } catch (IOException e) {
            logError(e.getLocalizedMessage(), e);
            throw new JsonFormatException("Erro recuperando objeto da mensagem", e);
        }
        // Jackson's readValue returns null for the JSON literal null, and this branch turns that
        // case into an empty list rather than a NullPointerException.
        if (transport == null) {
            // The list is a new, mutable ArrayList, so callers may add to it.
            return new ArrayList<>();
        }

        // Assumes the list and items nodes exist in the JSON. The source order of the items is
        // kept.
        return transport.getList().getItems().stream().map(debitoMapper::toDebitoDTO).collect(Collectors.toList());
    }

}
