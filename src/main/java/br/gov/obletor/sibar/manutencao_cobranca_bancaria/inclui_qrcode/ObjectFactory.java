/*
 * Registers the package's bindings with JAXB: plain create methods supply empty instances of each
 * bound class, and two element-declaration methods wrap a request or response object in a
 * JAXBElement named SERVICO_ENTRADA or SERVICO_SAIDA. None of the bound classes carries a
 * root-element annotation, so marshalling a whole message needs one of those wrappers, and
 * unmarshalling such a root yields a JAXBElement whose getValue gives the typed object.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Both names share the package namespace and are built once, then reused by every wrapper
     * call.
     */
    private final static QName _SERVICOENTRADA_QNAME = new QName("http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/inclui_qrcode", "SERVICO_ENTRADA");
    private final static QName _SERVICOSAIDA_QNAME = new QName("http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/inclui_qrcode", "SERVICO_SAIDA");

    public ObjectFactory() {
    }

    public ServicoEntradaNegocialType createServicoEntradaNegocialType() {
        return new ServicoEntradaNegocialType();
    }

    public ServicoSaidaNegocialType createServicoSaidaNegocialType() {
        return new ServicoSaidaNegocialType();
    }

    public DadosEntradaNegocialType createDadosEntradaNegocialType() {
        return new DadosEntradaNegocialType();
    }

    public DadosSaidaNegocialType createDadosSaidaNegocialType() {
        return new DadosSaidaNegocialType();
    }

    public QrcodeType createQrcodeType() {
        return new QrcodeType();
    }

    public MultaType createMultaType() {
        return new MultaType();
    }

    public DescontoType createDescontoType() {
        return new DescontoType();
    }

    public EnderecoType createEnderecoType() {
        return new EnderecoType();
    }

    public MensagensType createMensagensType() {
        return new MensagensType();
    }

    public JurosType createJurosType() {
        return new JurosType();
    }

    public DevedorType createDevedorType() {
        return new DevedorType();
    }

    @XmlElementDecl(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/inclui_qrcode", name = "SERVICO_ENTRADA")
    public JAXBElement<ServicoEntradaNegocialType> createSERVICOENTRADA(ServicoEntradaNegocialType value) {
        // The null scope marks the element as global, so it can appear as a document root.
        return new JAXBElement<ServicoEntradaNegocialType>(_SERVICOENTRADA_QNAME, ServicoEntradaNegocialType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/inclui_qrcode", name = "SERVICO_SAIDA")
    public JAXBElement<ServicoSaidaNegocialType> createSERVICOSAIDA(ServicoSaidaNegocialType value) {
        // Example: marshalling createSERVICOSAIDA(resp) writes a SERVICO_SAIDA root whose content
        // is resp's fields.
        return new JAXBElement<ServicoSaidaNegocialType>(_SERVICOSAIDA_QNAME, ServicoSaidaNegocialType.class, null, value);
    }

}
