/*
 * JAX-WS handler that adds the Chave element (token and convenio) to the header of each outgoing
 * SOAP message to Credisis. handleMessage skips inbound messages, creates the header if the
 * envelope lacks one, and marshals the Chave held since construction into it. getHeaders declares
 * that header's QName to the runtime.
 */
package br.com.ralronex.tributos.ws.soap.client.credisis;

import br.com.ralronex.soap.webservice.credisis.Chave;
import br.com.ralronex.soap.webservice.credisis.ObjectFactory;

import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Handler JAX-WS responsável por incluir o header SOAP <Chave>...</Chave>
 * conforme exigido pela API CredisisBoletoInterface.
 */
public class CredisisSoapHeaderHandler implements SOAPHandler<SOAPMessageContext> {

    private static final String CREDISIS_INTERFACE_NS = "urn:CredisisBoletoInterface";

    private final Chave chave;

    public CredisisSoapHeaderHandler(Chave chave) {
        this.chave = chave;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        Boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        // A missing direction property counts as inbound, so the header is added only when the
        // message is explicitly outbound.
        if (!Boolean.TRUE.equals(outbound)) {
            return true;
        }

        try {
            SOAPHeader header = context.getMessage().getSOAPPart().getEnvelope().getHeader();
            // The header is created and then read again, so marshalling always has a target
            // element.
            if (header == null) {
                context.getMessage().getSOAPPart().getEnvelope().addHeader();
                header = context.getMessage().getSOAPPart().getEnvelope().getHeader();
            }

            ObjectFactory objectFactory = new ObjectFactory();
            JAXBElement<Chave> chaveElement = objectFactory.createChave(chave);

            // A new JAXBContext is built for each outbound message. Any failure is rethrown as
            // IllegalStateException, which aborts the call.
            Marshaller marshaller = JAXBContext.newInstance(Chave.class).createMarshaller();
            marshaller.marshal(chaveElement, header);

            return true;
        } catch (Exception e) {
            throw new IllegalStateException("Erro ao montar cabeçalho SOAP Credisis", e);
        }
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        return true;
    }

    @Override
    public void close(MessageContext context) {
        // nada a fazer
    }

    /**
     * Declaring the Chave QName tells the JAX-WS runtime that this handler processes that header,
     * which counts for mustUnderstand checks.
     */
    @Override
    public Set<QName> getHeaders() {
        return Set.of(new QName(CREDISIS_INTERFACE_NS, "Chave"));
    }
}
