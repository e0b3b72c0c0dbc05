/*
 * Fetches the open debits for a carnê from the SOAP web service and turns them into DTOs. Each
 * call logs in and asks CadastroGeralService to validate the cadastro. It then sends a
 * GetDebitosCarneEnvio with type, number and user key. The service's retorno is a JSON string,
 * which is parsed with Jackson into a transport object, and each item is mapped through
 * DebitoMapper. The bean exists only when the "rest" profile is not active.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.core.exception.JsonFormatException;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.DebitoCarneService;
import br.com.ralronex.tributos.service.ws.AiseDebitosCarneService;
import br.com.ralronex.tributos.service.ws.AiseLoginService;
import br.com.ralronex.tributos.util.LoggerPrototype;
import br.com.ralronex.tributos.ws.domain.GetDebitosCarneEnvio;
import br.com.ralronex.tributos.ws.domain.GetDebitosCarneResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

@Service
@Profile("!rest")
public class AiseDebitosCarneServiceImpl implements LoggerPrototype,
        DebitoCarneService, AiseDebitosCarneService {

    private final WebServiceTemplate aiseWebServiceTemplate;
    private final AiseLoginService aiseLoginService;
    private final ObjectMapper objectMapper;
    private final DebitoMapper debitoMapper;
	private final CadastroGeralService cadastroGeralService;

    public AiseDebitosCarneServiceImpl(WebServiceTemplate aiseWebServiceTemplate, AiseLoginService aiseLoginService,
                                       ObjectMapper objectMapper, DebitoMapper debitoMapper, CadastroGeralService cadastroGeralService) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.aiseLoginService = aiseLoginService;
        this.objectMapper = objectMapper;
        this.debitoMapper = debitoMapper;
		this.cadastroGeralService = cadastroGeralService;
	}

    @Override
    public List<DebitoCarneDTO> getDebitosCarne(CadastroGeralParams params) {
        // Login happens before validation here, the reverse of the certificate service's order.
        LoginResposta loginResposta = aiseLoginService.login();
        cadastroGeralService.validaCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());

        GetDebitosCarneEnvio wsParams = new GetDebitosCarneEnvio();
        wsParams.setTipoCadastro(params.getTipoCadastro());
        wsParams.setCadastroGeral(params.getCadastroGeral());
        wsParams.setUserKey(loginResposta.getUserKey());

        GetDebitosCarneResposta debitosCarneResposta = (GetDebitosCarneResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams);

        return retornoAsObject(debitosCarneResposta);
    }

    /**
     * An IOException from parsing is logged and rethrown as JsonFormatException, so callers never
     * see malformed JSON as an empty result.
     */
    private List<DebitoCarneDTO> retornoAsObject(GetDebitosCarneResposta debitosCarneResposta) {
        DebitoCarneTransportDTO transport = null;
        try {
            transport = objectMapper.readValue(debitosCarneResposta.getRetorno(), DebitoCarneTransportDTO.class);
        } catch (IOException e) {
            logError(e.getLocalizedMessage(), e);
            throw new JsonFormatException("Erro recuperando objeto da mensagem", e);
        }
        // Jackson returns null when the retorno is the JSON literal null; that case yields an
        // empty, modifiable list.
        if (transport == null) {
            return new ArrayList<>();
        }

        // Items are mapped one by one in their original order; the result has exactly as many
        // entries as the transport list.
        return transport.getList().getItems().stream().map(debitoMapper::toDebitoCarneDTO).collect(Collectors.toList());
    }
}
