package br.com.ralronex.tributos.ws.soap.client.credisis;

import br.com.ralronex.soap.webservice.credisis.BaixarBoletoRequest;
import br.com.ralronex.soap.webservice.credisis.BaixarBoletoResponse;
import br.com.ralronex.soap.webservice.credisis.BoletoResponse;
import br.com.ralronex.soap.webservice.credisis.Chave;
import br.com.ralronex.soap.webservice.credisis.CredisisWebService;
import br.com.ralronex.soap.webservice.credisis.TitulosRequest;
import br.com.ralronex.soap.webservice.credisis.WSDLCredisisBoleto;
import br.com.ralronex.tributos.exception.integracao.boleto.credisis.CredisisBoletoException;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Cliente SOAP para o serviço CredisisBoletoInterface.
 */
@Slf4j
@Component
public class CredisisBoletoClient {

    private static final String WSDL_QUERY_SUFFIX = "?wsdl";

    /**
     * Gera/registra um ou mais boletos na Credisis.
     *
     * @param wsdlUrl     URL da API Credisis, com ou sem ?wsdl
     * @param token       Valor do elemento Chave/Token enviado no header SOAP
     * @param convenio    Valor do elemento Chave/Convenio enviado no header SOAP
     * @param layout      Nome do layout de boleto a ser utilizado
     * @param titulosRequest Conjunto de títulos a serem gerados
     * @return boleto gerado
     */
    public BoletoResponse gerarBoletos(String wsdlUrl,
            String token,
            String convenio,
            String layout,
            TitulosRequest titulosRequest) {

        // getBoleto() is called before the try, so a null request or list throws
        // NullPointerException unwrapped.
        log.debug("Registrando boleto(s) na Credisis. layout={}, quantidade={}", layout,
                titulosRequest.getBoleto().size());

        try {
            CredisisWebService port = createPort(wsdlUrl, token, convenio);
            return port.gerarBoletos(layout, titulosRequest);
        } catch (CredisisBoletoException e) {
            throw e;
        } catch (Exception e) {
            log.error("Erro na comunicação SOAP com a Credisis", e);
            throw CredisisBoletoException.falhaComunicacao(e);
        }
    }

    /**
     * Cancela (baixa/estorno) um boleto já registrado na Credisis.
     *
     * @param wsdlUrl  URL da API Credisis, com ou sem ?wsdl
     * @param token    Valor do elemento Chave/Token enviado no header SOAP
     * @param convenio Valor do elemento Chave/Convenio enviado no header SOAP
     * @param request  Requisição de baixa do boleto
     * @return resposta da baixa
     */
    public BaixarBoletoResponse baixarBoleto(String wsdlUrl,
            String token,
            String convenio,
            BaixarBoletoRequest request) {

        // A null request throws NullPointerException here, outside the try, so it is not wrapped.
        log.debug("Cancelando boleto na Credisis. idWeb={}, operacao={}", request.getIdWeb(), request.getOperacao());

        try {
            CredisisWebService port = createPort(wsdlUrl, token, convenio);
            return port.baixarBoleto(request);
        } catch (CredisisBoletoException e) {
            log.error("Erro na integração da crediSIS (baixarBoleto)", e);
            throw e;
        } catch (Exception e) {
            log.error("Erro na comunicação SOAP com a Credisis (baixarBoleto)", e);
            throw CredisisBoletoException.falhaComunicacao(e);
        }
    }

    /**
     * A new service and port are built on every call, which loads the WSDL from the URL each time.
     * A malformed URL fails here and callers report it as a communication failure.
     */
    private CredisisWebService createPort(String urlApi, String token, String convenio) throws Exception {
        // Resolve a URL do WSDL a partir da URL da API (com ou sem ?wsdl)
        String wsdlUrl = resolveWsdlLocation(urlApi);
        URL wsdlLocation = URI.create(wsdlUrl).toURL();

        // Utiliza diretamente a service gerada a partir do WSDL
        WSDLCredisisBoleto service = new WSDLCredisisBoleto(wsdlLocation);

        CredisisWebService port = service.getCredisisWebServicePort();

        // Ajusta o endpoint para a URL base informada (sem o ?wsdl)
        BindingProvider bindingProvider = (BindingProvider) port;
        // The WSDL URL is used only to build the service; calls go to the base URL, e.g.
        // x/api?wsdl becomes x/api.
        bindingProvider.getRequestContext()
                .put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, resolveEndpoint(urlApi));

        // Registra o handler para incluir o header SOAP <Chave>...</Chave>
        Chave chave = new Chave();
        chave.setToken(token);
        chave.setConvenio(convenio);

        // The chain is copied, extended and set back, because JAX-WS applies handler changes only
        // through setHandlerChain.
        List<Handler> handlerChain = new ArrayList<>(bindingProvider.getBinding().getHandlerChain());
        handlerChain.add(new CredisisSoapHeaderHandler(chave));
        bindingProvider.getBinding().setHandlerChain(handlerChain);

        return port;
    }

    private String resolveWsdlLocation(String urlApi) {
        // The match is case-insensitive and anywhere in the URL, so x/api?WSDL is kept as given.
        if (StringUtils.containsIgnoreCase(urlApi, WSDL_QUERY_SUFFIX)) {
            return urlApi;
        }
        return urlApi + WSDL_QUERY_SUFFIX;
    }

    private String resolveEndpoint(String urlApi) {
        // The URL is cut at the first match, so anything after ?wsdl is dropped as well.
        int idx = StringUtils.indexOfIgnoreCase(urlApi, WSDL_QUERY_SUFFIX);
        if (idx < 0) {
            return urlApi;
        }
        return urlApi.substring(0, idx);
    }

}
