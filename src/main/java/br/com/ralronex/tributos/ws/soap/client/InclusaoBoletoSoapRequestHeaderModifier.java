/*
 * Spring-managed callback that sets the SOAPAction MIME header to the boleto-inclusion operation
 * value on an outgoing SAAJ message, before Spring WS sends it.
 */
package br.com.ralronex.tributos.ws.soap.client;

import br.com.ralronex.tributos.enums.manutencaobancariacef.OperacaoServico;

import java.util.Optional;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import lombok.NoArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.soap.saaj.SaajSoapMessage;

@Component
@NoArgsConstructor
public class InclusaoBoletoSoapRequestHeaderModifier implements WebServiceMessageCallback {

	private static final String SOAP_ACTION_HEADER = "SOAPAction";

    @Override
    public void doWithMessage(WebServiceMessage message) {
		SaajSoapMessage soapMessage = (SaajSoapMessage) message;

		// The Optional chain yields null if the message, its SAAJ message or its MIME headers are
		// absent; in that case no header is set and no error is raised.
		MimeHeaders mimeHeaders = Optional.ofNullable(soapMessage)
				.map(SaajSoapMessage::getSaajMessage)
				.map(SOAPMessage::getMimeHeaders)
				.orElse(null);

		Optional.ofNullable(mimeHeaders)
				.ifPresent(headers -> headers.setHeader(SOAP_ACTION_HEADER,OperacaoServico.INCLUI_BOLETO.getValue()));
    }

}
