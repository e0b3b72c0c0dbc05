/*
 * Reads a registration's debits from the AISE SOAP service when the "rest" profile is not active,
 * and rejects every other DebitoService operation with UnsupportedOperationException. getDebitos
 * and getDebitosAgrupados build the same request in the same order: login, then registration
 * validation, then a GetDebitosEnvio carrying the userKey. Both decode the reply through
 * retornoAsObject. getDebitosAgrupados also passes the list through
 * DebitoHandler.agrupaContratoParcela. Each call logs in again; no key or reply is kept between
 * calls.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.core.exception.JsonFormatException;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoHandler;
import br.com.ralronex.tributos.dto.IdDebitoDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.ws.AiseLoginService;
import br.com.ralronex.tributos.util.LoggerPrototype;
import br.com.ralronex.tributos.ws.domain.GetDebitosEnvio;
import br.com.ralronex.tributos.ws.domain.GetDebitosResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.GerarDebitoResponseDTO;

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
public class AiseDebitosServiceImpl implements LoggerPrototype, DebitoService {

    private final WebServiceTemplate aiseWebServiceTemplate;
    private final ObjectMapper objectMapper;
    private final DebitoMapper debitoMapper;
    private final AiseLoginService aiseLoginService;
    private final CadastroGeralService cadastroGeralService;
    /**
     * Message shared by the five unsupported operations below.
     */
    private static final String METODO_NAO_IMPLEMENTADO = "Unsupported Operation.";
    
    public AiseDebitosServiceImpl(WebServiceTemplate aiseWebServiceTemplate, ObjectMapper objectMapper, DebitoMapper debitoMapper, AiseLoginService aiseLoginService, CadastroGeralService cadastroGeralService) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.objectMapper = objectMapper;
        this.debitoMapper = debitoMapper;
        this.aiseLoginService = aiseLoginService;
        this.cadastroGeralService = cadastroGeralService;
    }

    @Override
    public List<DebitoDTO> getDebitosAgrupados(CadastroGeralParams params) {
        // Same steps as getDebitos, repeated rather than delegated, so a change to the request
        // must be made in both methods.
        LoginResposta loginResposta = aiseLoginService.login();
        cadastroGeralService.validaCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());
        GetDebitosEnvio wsParams = new GetDebitosEnvio();
        wsParams.setTipoCadastro(params.getTipoCadastro());
        wsParams.setCadastroGeral(params.getCadastroGeral());
        wsParams.setUserKey(loginResposta.getUserKey());
        // The cast expects a GetDebitosResposta; any other unmarshalled type fails with a
        // ClassCastException.
        List<DebitoDTO> debitos =  retornoAsObject((GetDebitosResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams));
        // Grouping by contract and installment happens only here; getDebitos returns the per-item
        // list as parsed.
        return DebitoHandler.agrupaContratoParcela(debitos);
    }

    /**
     * <p>Metodo para consultar debitos no ws aise de acordo com o cadastro informado.</p>
     */
    @Override
    public List<DebitoDTO> getDebitos(CadastroGeralParams params) {
        // Login runs before validation, so a login failure stops the call before the registration
        // is checked.
        LoginResposta loginResposta = aiseLoginService.login();
        cadastroGeralService.validaCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());
        GetDebitosEnvio wsParams = new GetDebitosEnvio();
        wsParams.setTipoCadastro(params.getTipoCadastro());
        wsParams.setCadastroGeral(params.getCadastroGeral());
        wsParams.setUserKey(loginResposta.getUserKey());
        return retornoAsObject((GetDebitosResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams));
    }

    /**
     * <p>Metodo para converter o retorno do ws em uma lista de debitos</p>
     */
    private List<DebitoDTO> retornoAsObject(GetDebitosResposta getDebitosResposta) {
        // Declared outside the try because it is assigned inside it and read after it.
        DebitoTransportDTO transport = null;
        try {
            transport = objectMapper.readValue(getDebitosResposta.getRetorno(), DebitoTransportDTO.class);
        } catch (IOException e) {
            // The IOException is logged with its message and rethrown as JsonFormatException with
            // the cause kept, so a malformed retorno reaches the caller as an error, not as an
            // empty list.
            logError(e.getLocalizedMessage(), e);
            throw new JsonFormatException("Erro recuperando objeto da mensagem", e);
        }
        // JSON null in retorno gives a null transport and an empty list; otherwise getList() and
        // getItems() must both be non-null.
        if (transport == null) {
            return new ArrayList<>();
        }
        // Each item is converted on its own by debitoMapper, and the reply's item order is kept.
        return transport.getList().getItems().stream().map(debitoMapper::toDebitoDTO).collect(Collectors.toList());
    }
    @Override
    public List<DebitoMobileDTO> getDebitosMobile(CadastroGeralParams params) {
        // Throws before reading params, so no login or web-service call happens.
        throw new UnsupportedOperationException(METODO_NAO_IMPLEMENTADO);
    }

    @Override
    public List<DebitoParcelaMobileDTO> getParcelas(Long idDebito) {
        throw new UnsupportedOperationException(METODO_NAO_IMPLEMENTADO);
    }

    @Override
    public List<DebitoParcelaMobileDTO> getParcelasParcelamento(Long idParcelamento) {
        throw new UnsupportedOperationException(METODO_NAO_IMPLEMENTADO);
    }

    @Override
    public GerarDebitoResponseDTO geraDebito(GerarDebitoRequestDTO debito) {
        throw new UnsupportedOperationException(METODO_NAO_IMPLEMENTADO);
    }

    @Override
    public List<IdDebitoDTO> verificarPagos(List<IdDebitoDTO> listIdDebito) {
        throw new UnsupportedOperationException(METODO_NAO_IMPLEMENTADO);
    }
}
