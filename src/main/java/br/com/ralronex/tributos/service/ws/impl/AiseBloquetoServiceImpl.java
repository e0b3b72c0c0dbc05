/*
 * Turns a list of marked debts into a bloqueto number through a SOAP web service. geraBloqueto
 * logs in, then getBloquetoInternal maps the login reply and the debts into a request, sends it
 * through the injected WebServiceTemplate, and reads the number from the reply text. Each call
 * asks the login service for a fresh login reply before anything is sent, and the login reply is
 * passed down as an argument rather than kept in a field.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoBloquetoMobileDTO;
import br.com.ralronex.tributos.dto.GeraBoletoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.service.AiseBloquetoService;
import br.com.ralronex.tributos.ws.domain.GeraBloquetoEnvio;
import br.com.ralronex.tributos.ws.domain.GeraBloquetoResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.mapper.AiseWSMapper;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoItbiDTO;

import java.time.LocalDate;
import java.util.List;

import lombok.SneakyThrows;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

/**
 * SOAP-backed implementation, active whenever the "rest" profile is off. Only geraBloqueto is
 * supported; the other operations always throw UnsupportedOperationException.
 */
@Service
@Profile("!rest")
public class AiseBloquetoServiceImpl implements AiseBloquetoService {
    /**
     * The three collaborators are set once in the constructor and never reassigned. The login
     * service is injected as the concrete class, not through an interface.
     */
    private final AiseLoginServiceImpl aiseLoginService;
    private final WebServiceTemplate aiseWebServiceTemplate;
    private final AiseWSMapper aiseWSMapper;

    public AiseBloquetoServiceImpl(AiseLoginServiceImpl aiseLoginService, WebServiceTemplate aiseWebServiceTemplate, AiseWSMapper aiseWSMapper) {
        this.aiseLoginService = aiseLoginService;
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.aiseWSMapper = aiseWSMapper;
    }

    @Override
    @SneakyThrows
    public BloquetoDTO geraBloqueto(List<DebitoDTO> debitosMarcados) {
        // Login comes first because the mapper needs its reply to build the request. If login
        // fails, no bloqueto request is sent.
        LoginResposta loginResposta = aiseLoginService.login();

        return getBloquetoInternal(debitosMarcados, loginResposta);
    }

    @SneakyThrows
    private BloquetoDTO getBloquetoInternal(List<DebitoDTO> debitosMarcados, final LoginResposta loginResposta) {
        // The debt list is handed over as received, and nothing here checks it for null or
        // emptiness.
        GeraBloquetoEnvio wsParams = aiseWSMapper.toEnvio(loginResposta, debitosMarcados);

        // The cast assumes the service answers with a GeraBloquetoResposta. Any other payload
        // raises ClassCastException.
        final GeraBloquetoResposta geraBloquetoResposta = (GeraBloquetoResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams);

        BloquetoDTO bloquetoDTO = new BloquetoDTO();

        // Keeps only the digits of the reply text, so "Bloqueto: 1234" becomes 1234. A reply with
        // no digits leaves an empty string, and Long.valueOf throws NumberFormatException.
        bloquetoDTO.setBloqueto(Long.valueOf(geraBloquetoResposta.getRetorno().replaceAll("\\D+", "")));

        // Only the bloqueto number is filled in, so every other field of the DTO keeps its default
        // value.
        return bloquetoDTO;
    }

    @Override
    public BloquetoDTO  geraBloquetoPorListaDebito(List<DebitoBloquetoMobileDTO> debitosMarcados) {
        throw new UnsupportedOperationException("Unsupported Operation.");
    }

    @Override
    public BloquetoDTO geraBloquetoPorDataPagamento(List<DebitoDTO> debitosMarcados, LocalDate dataPagamento, Long idCadastro) {
        throw new UnsupportedOperationException("Unsupported Operation.");
    }

    @Override
    public BloquetoDTO geraBloquetoItbi(DebitoItbiDTO debitoItbi) {
        throw new UnsupportedOperationException("Unsupported Operation.");
    }

    @Override
    public BloquetoDTO geraBoletoPorFormaPagamento(GeraBoletoPorFormaPagamentoDTO geraBoletoDTO) {
        throw new UnsupportedOperationException("Unsupported Operation.");
    }
}
