/*
 * Fetches a registration's debits from the AISE SOAP service and turns them into automatic-debit
 * entries when the "rest" profile is not active. getDebitos logs in, validates the registration
 * and sends a request carrying the login's userKey. It hands the reply to retornoAsObject, which
 * parses its JSON text into DebitoDTO items. getDebitosPassiveisDebitosAutomatico passes that list
 * to agruparESomar of the imported DebitosToDebitoAutomatico, and getDebitoAutomatico scans that
 * result for one full key. Every public call therefore costs one login and one web-service round
 * trip.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.DebitoAutomaticoService;
import br.com.ralronex.tributos.util.LoggerPrototype;
import br.com.ralronex.tributos.ws.domain.GetDebitosDebitoAutomaticoEnvio;
import br.com.ralronex.tributos.ws.domain.GetDebitosDebitoAutomaticoResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitosToDebitoAutomatico;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

@Service
@Profile("!rest")
public class AiseDebitosDebitoAutomaticoServiceImpl implements LoggerPrototype, DebitoAutomaticoService {

    private final WebServiceTemplate aiseWebServiceTemplate;
    private final ObjectMapper objectMapper;
    private final DebitoMapper debitoMapper;
    private final AiseLoginServiceImpl aiseLoginService;
    private final CadastroGeralService cadastroGeralService;

    public AiseDebitosDebitoAutomaticoServiceImpl(WebServiceTemplate aiseWebServiceTemplate, ObjectMapper objectMapper, DebitoMapper debitoMapper, AiseLoginServiceImpl aiseLoginService, CadastroGeralService cadastroGeralService) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.objectMapper = objectMapper;
        this.debitoMapper = debitoMapper;
        this.aiseLoginService = aiseLoginService;
        this.cadastroGeralService = cadastroGeralService;
    }

    /**
     * <p>Metodo para consultar debitos no ws aise de acordo com o cadastro informado.</p>
     */
    private List<DebitoDTO> getDebitos(CadastroGeralParams params) {
        // Login comes first, so if it fails, validation and the web-service call are never
        // reached; only its userKey is put into the request.
        LoginResposta loginResposta = aiseLoginService.login();
        cadastroGeralService.validaCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());
        GetDebitosDebitoAutomaticoEnvio wsParams = new GetDebitosDebitoAutomaticoEnvio();
        wsParams.setTipoCadastro(params.getTipoCadastro());
        wsParams.setCadastroGeral(params.getCadastroGeral());
        wsParams.setUserKey(loginResposta.getUserKey());
        // The cast expects the unmarshalled reply to be a GetDebitosDebitoAutomaticoResposta; any
        // other reply type ends in a ClassCastException.
        return retornoAsObject((GetDebitosDebitoAutomaticoResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams));
    }

    /**
     * <p>Metodo para converter o retorno do ws em uma lista de debitos</p>
     */
    @SneakyThrows
    private List<DebitoDTO> retornoAsObject(GetDebitosDebitoAutomaticoResposta getDebitosDebitoAutomaticoResposta) {
        // Because of @SneakyThrows, a parse failure from readValue leaves as the checked exception
        // itself, neither declared nor logged nor wrapped, unlike retornoAsObject in
        // AiseDebitosServiceImpl.
        DebitoTransportDTO transport = objectMapper.readValue(getDebitosDebitoAutomaticoResposta.getRetorno(), DebitoTransportDTO.class);
        // A retorno holding JSON null gives a null transport and so an empty list; a non-null
        // transport needs a non-null list with non-null items for the stream below.
        if (transport == null) {
            return new ArrayList<>();
        }

        return transport.getList().getItems().stream()
                .map(debitoMapper::toDebitoDTO)
                .collect(Collectors.toList());
    }

    @Override
    public List<DebitoAutomaticoDTO> getDebitosPassiveisDebitosAutomatico(CadastroGeralParams params) {
        List<DebitoDTO> debitosDto = getDebitos(params);
        // A fresh converter is built on each call, so no state is kept between requests.
        return new DebitosToDebitoAutomatico().agruparESomar(debitosDto);
    }

    @Override
    public DebitoAutomaticoDTO getDebitoAutomatico(Long exercicio, TipoCadastro tipoCadastro, Long cadastroGeral, Long guiaRecolhimento, Long subDivida) {
        // Starts as an empty DTO, so when no entry matches, the caller gets a blank object rather
        // than null.
        DebitoAutomaticoDTO debitoAutomaticoResult = new DebitoAutomaticoDTO();
        CadastroGeralParams params = new CadastroGeralParams();
        params.setTipoCadastro(tipoCadastro);
        params.setCadastroGeral(cadastroGeral);
        // Reuses the full public lookup, so the login, validation and grouping run for the whole
        // registration just to pick one entry.
        List<DebitoAutomaticoDTO> listDebitoAutomatico = getDebitosPassiveisDebitosAutomatico(params);
        for (DebitoAutomaticoDTO debitoAutomaticoDTO : listDebitoAutomatico) {
            // All five key parts must match; each is unboxed with longValue or intValue, so every
            // argument and every pk field must be non-null, and tipoCadastro is compared through
            // its getValue().
            if (debitoAutomaticoDTO.getPk().getExercicio().longValue() == exercicio.longValue()
                    && debitoAutomaticoDTO.getPk().getTipoCadastro().intValue() == tipoCadastro.getValue().intValue()
                    && debitoAutomaticoDTO.getPk().getCadastroGeral().longValue() == cadastroGeral.longValue()
                    && debitoAutomaticoDTO.getPk().getGuiaRecolhimento().longValue() == guiaRecolhimento.longValue()
                    && debitoAutomaticoDTO.getPk().getSubDivida().longValue() == subDivida.longValue()) {
                // The loop never breaks, so if several entries match, the last one in list order
                // is returned.
                debitoAutomaticoResult = debitoAutomaticoDTO;
            }
        }
        return debitoAutomaticoResult;
    }
}
