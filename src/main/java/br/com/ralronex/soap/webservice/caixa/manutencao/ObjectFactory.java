/*
 * As an XmlRegistry, it lets a JAXBContext built for this package find the message types. Each
 * create method returns a new, empty instance. The two element-declaration methods wrap a payload
 * in a JAXBElement carrying the root name, which is how a request is marshalled as a top-level
 * SERVICO_ENTRADA element and how an unmarshalled SERVICO_SAIDA answer is returned to callers.
 * Callers then read the payload with getValue().
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB factory of the CEF boleto maintenance (manutenção de cobrança bancária) messages: creates
 * the types of this package and the SERVICO_ENTRADA / SERVICO_SAIDA root elements.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Shared by the element declarations and the QNames; if it differs from the service's
     * namespace, root elements will not match on unmarshalling.
     */
    private static final String NAMESPACE = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/boleto/externo";

    /**
     * QNames are immutable, so they are built once and reused by every call.
     */
    private static final QName _SERVICOENTRADA_QNAME = new QName(NAMESPACE, "SERVICO_ENTRADA");
    private static final QName _SERVICOSAIDA_QNAME = new QName(NAMESPACE, "SERVICO_SAIDA");

    /**
     * JAXB creates the registry itself, so a public no-arg constructor is required.
     */
    public ObjectFactory() {
    }

    public ServicoEntradaNegocialType createServicoEntradaNegocialType() {
        return new ServicoEntradaNegocialType();
    }

    public ServicoSaidaNegocialType createServicoSaidaNegocialType() {
        return new ServicoSaidaNegocialType();
    }

    public DadosEntradaType createDadosEntradaType() {
        return new DadosEntradaType();
    }

    public DadosSaidaType createDadosSaidaType() {
        return new DadosSaidaType();
    }

    public IncluiBoletoEntradaType createIncluiBoletoEntradaType() {
        return new IncluiBoletoEntradaType();
    }

    public IncluiBoletoSaidaType createIncluiBoletoSaidaType() {
        return new IncluiBoletoSaidaType();
    }

    public BaixaBoletoEntradaType createBaixaBoletoEntradaType() {
        return new BaixaBoletoEntradaType();
    }

    public TituloEntradaType createTituloEntradaType() {
        return new TituloEntradaType();
    }

    public PagadorType createPagadorType() {
        return new PagadorType();
    }

    public EnderecoType createEnderecoType() {
        return new EnderecoType();
    }

    public JurosMoraType createJurosMoraType() {
        return new JurosMoraType();
    }

    public MultaType createMultaType() {
        return new MultaType();
    }

    public PosVencimentoType createPosVencimentoType() {
        return new PosVencimentoType();
    }

    public PagamentoType createPagamentoType() {
        return new PagamentoType();
    }

    public ReciboPagadorType createReciboPagadorType() {
        return new ReciboPagadorType();
    }

    public MensagensReciboPagadorType createMensagensReciboPagadorType() {
        return new MensagensReciboPagadorType();
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "SERVICO_ENTRADA")
    public JAXBElement<ServicoEntradaNegocialType> createSERVICOENTRADA(ServicoEntradaNegocialType value) {
        // A null scope makes this a global element, usable as the document root.
        return new JAXBElement<>(_SERVICOENTRADA_QNAME, ServicoEntradaNegocialType.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "SERVICO_SAIDA")
    public JAXBElement<ServicoSaidaNegocialType> createSERVICOSAIDA(ServicoSaidaNegocialType value) {
        return new JAXBElement<>(_SERVICOSAIDA_QNAME, ServicoSaidaNegocialType.class, null, value);
    }
}
