/*
 * Calls the CEF bank-maintenance SOAP service through Spring WS's template for boleto inclusion
 * and write-off (baixa). Each call reads the endpoint URL from the tax module's general
 * parameters, wraps the request with the generated ObjectFactory and sets the SOAPAction header.
 * Inclusion uses the injected callback bean; write-off uses an inline lambda with the same logic
 * and a different action value. Both log the request and response as JSON. Only the write-off maps
 * client failures to ManutencaoBancariaCEFException with an HTTP status; inclusion lets them
 * propagate.
 */
package br.com.ralronex.tributos.ws.soap.client;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.soap.webservice.caixa.manutencao.ObjectFactory;
import br.com.ralronex.soap.webservice.caixa.manutencao.ServicoEntradaNegocialType;
import br.com.ralronex.soap.webservice.caixa.manutencao.ServicoSaidaNegocialType;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.enums.manutencaobancariacef.OperacaoServico;
import br.com.ralronex.tributos.exception.ManutencaoBancariaCEFException;
import br.com.ralronex.tributos.service.ParametroGeralService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import javax.xml.bind.JAXBElement;
import javax.xml.soap.SOAPMessage;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.ws.client.WebServiceClientException;
import org.springframework.ws.client.WebServiceIOException;
import org.springframework.ws.client.core.support.WebServiceGatewaySupport;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.soap.saaj.SaajSoapMessage;

@Slf4j
public class ManutencaoBancariaCEFClient extends WebServiceGatewaySupport {

	/**
	 * Used only by the inline write-off callback; the inclusion callback bean keeps its own copy.
	 */
	private static final String SOAP_ACTION_HEADER = "SOAPAction";

	/**
	 * The callback holds no per-request state, so one injected instance serves every inclusion
	 * call.
	 */
	@Autowired
	private InclusaoBoletoSoapRequestHeaderModifier inclusaoBoletoSoapRequestHeaderModifier;

	@Autowired
	private ParametroGeralService parametroGeralService;

	/**
	 * Realiza a inclusão do boleto registrado da CEF junto a API web service integrada.
	 * @param request - Informação do boleto registrado de Arrecadação CEF
	 * @return - resposta do serviço, ou null se não houver
	 * @see ServicoSaidaNegocialType
	 */
	public ServicoSaidaNegocialType includeRegistryBoleto(ServicoEntradaNegocialType request) {

		// getJson throws EloValidationException when serialization fails, so the call aborts
		// before anything is sent.
		log.info("Realizando a inclusão de boleto registrado CEF. request {}", getJson(request));

		// The URL is looked up on every call, so a changed parameter takes effect on the next
		// request.
		var baseUrl = parametroGeralService
				.getParamValueAsString(ParametroGeralEnum.BOLETO_CEF_URLAPI, ModuloEnum.MODULO_TRIBUTARIO.getValue());

		// marshalSendAndReceive returns Object; the unchecked cast assumes the unmarshaller yields
		// a JAXBElement wrapper. An empty response becomes null through the Optional.
		@SuppressWarnings({"unchecked"})
		var response = Optional.ofNullable((JAXBElement<ServicoSaidaNegocialType>) getWebServiceTemplate()
				.marshalSendAndReceive(baseUrl, new ObjectFactory().createSERVICOENTRADA(request),
				inclusaoBoletoSoapRequestHeaderModifier))
						.map(JAXBElement::getValue)
						.orElse(null);

		// A null response is logged as the JSON literal null.
		log.info("Realizado a inclusão de boleto registrado CEF. response {}", getJson(response));

		return response;

    }

	/**
	 * Faz a baixa de um boleto registrado na CEF via Manutenção Bancária.
	 */
	public ServicoSaidaNegocialType baixarBoleto(ServicoEntradaNegocialType request) {

		log.info("Realizando a baixa de boleto registrado CEF. request {}", getJson(request));

		var baseUrl = parametroGeralService
				.getParamValueAsString(ParametroGeralEnum.BOLETO_CEF_URLAPI, ModuloEnum.MODULO_TRIBUTARIO.getValue());

		// baseUrl is resolved before the try, so every catch block can include it in its log. A
		// failure in the parameter lookup escapes unwrapped.
		try {
			@SuppressWarnings({"unchecked"})
			var response = Optional.ofNullable((JAXBElement<ServicoSaidaNegocialType>) getWebServiceTemplate()
					.marshalSendAndReceive(baseUrl, new ObjectFactory().createSERVICOENTRADA(request),
					message -> {
						// Same header logic as InclusaoBoletoSoapRequestHeaderModifier, but it
						// sets the BAIXA_BOLETO action value.
						SaajSoapMessage soapMessage = (SaajSoapMessage) message;

						var mimeHeaders = Optional.ofNullable(soapMessage)
								.map(SaajSoapMessage::getSaajMessage)
								.map(SOAPMessage::getMimeHeaders)
								.orElse(null);

						Optional.ofNullable(mimeHeaders)
								.ifPresent(headers -> headers.setHeader(SOAP_ACTION_HEADER, OperacaoServico.BAIXA_BOLETO.getValue()));
					}))
							.map(JAXBElement::getValue)
							.orElse(null);

			log.info("Realizada a baixa de boleto registrado CEF. response {}", getJson(response));

			return response;
		} catch (SoapFaultClientException e) {
			// A SOAP fault means the server rejected the request, so it maps to 400, with the
			// fault reason and code in the message.
			log.error("SOAP Fault na baixa de boleto CEF. faultCode={}, faultStringOrReason={}, url={}",
					e.getFaultCode(), e.getFaultStringOrReason(), baseUrl, e);
			throw new ManutencaoBancariaCEFException(HttpStatus.BAD_REQUEST,
					String.format("Erro SOAP na baixa de boleto CEF: %s (%s)", e.getFaultStringOrReason(), e.getFaultCode()),
					e);
		} catch (WebServiceIOException e) {
			// I/O failures reaching the service map to 502. This catch must come before the
			// WebServiceClientException one, which is the supertype of both exceptions caught
			// above.
			log.error("Falha de comunicação com a API CEF (baixa de boleto). url={}", baseUrl, e);
			throw new ManutencaoBancariaCEFException(HttpStatus.BAD_GATEWAY,
					"Falha de comunicação com a API da CEF ao baixar boleto: " + e.getMessage(),
					e);
		} catch (WebServiceClientException e) {
			// Any other Spring WS client error maps to 400.
			log.error("Erro de cliente SOAP ao baixar boleto na CEF. url={}", baseUrl, e);
			throw new ManutencaoBancariaCEFException(HttpStatus.BAD_REQUEST,
					"Erro ao chamar a API da CEF para baixa de boleto: " + e.getMessage(),
					e);
		} catch (Exception e) {
			// Catches everything else, including an EloValidationException from logging the
			// response as JSON, and maps it to 500.
			log.error("Erro inesperado ao baixar boleto na CEF. url={}", baseUrl, e);
			throw new ManutencaoBancariaCEFException(HttpStatus.INTERNAL_SERVER_ERROR,
					"Erro inesperado ao baixar boleto na CEF: " + e.getMessage(),
					e);
		}
	}

	/**
     * Realiza a conversão de um objeto como JSON.
     * @param valor - Objeto a ser convertido como JSON.
     * @return - Objeto convertido como JSON.
     * @see Object
     */
	private String getJson(Object valor) {

		try {
			// A fresh ObjectMapper with default settings is created per call.
			return new ObjectMapper().writer().writeValueAsString(valor);
		} catch (JsonProcessingException jpe) {
			// The message appends the Jackson exception's toString, and the cause is not chained.
			throw new EloValidationException("Erro ao converter o objeto em JSON: " + jpe);
		}
    }
}
