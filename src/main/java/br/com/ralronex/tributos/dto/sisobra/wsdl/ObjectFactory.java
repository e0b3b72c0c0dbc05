package br.com.ralronex.tributos.dto.sisobra.wsdl;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB factory of the SisObraPref web service messages: creates the request and response types of
 * this package and wraps them in their root elements (document/literal wrapped, one element per
 * operation and per response, named after the type).
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Target namespace of the SisObraPref service (no WSDL ships with the program; check it against
     * the service's WSDL).
     */
    public static final String NAMESPACE = "http://ws.sisobrapref.receita.fazenda.gov.br/";

    private static final QName _RecepcaoLote_QNAME = new QName(NAMESPACE, "recepcaoLote");
    private static final QName _RecepcaoLoteResponse_QNAME = new QName(NAMESPACE, "recepcaoLoteResponse");
    private static final QName _RecepcaoDSM_QNAME = new QName(NAMESPACE, "recepcaoDSM");
    private static final QName _RecepcaoDSMResponse_QNAME = new QName(NAMESPACE, "recepcaoDSMResponse");
    private static final QName _ConsultarDocumento_QNAME = new QName(NAMESPACE, "consultarDocumento");
    private static final QName _ConsultarDocumentoResponse_QNAME = new QName(NAMESPACE, "consultarDocumentoResponse");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "recepcaoLote")
    public JAXBElement<RecepcaoLote> createRecepcaoLote(RecepcaoLote value) {
        return new JAXBElement<>(_RecepcaoLote_QNAME, RecepcaoLote.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "recepcaoLoteResponse")
    public JAXBElement<RecepcaoLoteResponse> createRecepcaoLoteResponse(RecepcaoLoteResponse value) {
        return new JAXBElement<>(_RecepcaoLoteResponse_QNAME, RecepcaoLoteResponse.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "recepcaoDSM")
    public JAXBElement<RecepcaoDSM> createRecepcaoDSM(RecepcaoDSM value) {
        return new JAXBElement<>(_RecepcaoDSM_QNAME, RecepcaoDSM.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "recepcaoDSMResponse")
    public JAXBElement<RecepcaoDSMResponse> createRecepcaoDSMResponse(RecepcaoDSMResponse value) {
        return new JAXBElement<>(_RecepcaoDSMResponse_QNAME, RecepcaoDSMResponse.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "consultarDocumento")
    public JAXBElement<ConsultarDocumento> createConsultarDocumento(ConsultarDocumento value) {
        return new JAXBElement<>(_ConsultarDocumento_QNAME, ConsultarDocumento.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "consultarDocumentoResponse")
    public JAXBElement<ConsultarDocumentoResponse> createConsultarDocumentoResponse(ConsultarDocumentoResponse value) {
        return new JAXBElement<>(_ConsultarDocumentoResponse_QNAME, ConsultarDocumentoResponse.class, null, value);
    }
}
