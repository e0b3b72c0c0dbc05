/*
 * Registry that JAXB reads to create the four payload types and to wrap the two service types as
 * the SERVICO_ENTRADA and SERVICO_SAIDA root elements. It uses the namespace that package-info
 * declares.
 */
package br.com.ralronex.soap.webservice.caixa;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	/**
	 * Element names used by the wrapper methods below. They must match the XmlElementDecl
	 * annotations, or marshalled and declared names would differ.
	 */
	private final static QName _SERVICOENTRADA_QNAME = new QName("http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/baixa_qrcode", "SERVICO_ENTRADA");
	private final static QName _SERVICOSAIDA_QNAME = new QName("http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/baixa_qrcode", "SERVICO_SAIDA");
    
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
    
    @XmlElementDecl(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/baixa_qrcode", name = "SERVICO_ENTRADA")
    public JAXBElement<ServicoEntradaNegocialType> createSERVICOENTRADA(ServicoEntradaNegocialType value) {
        return new JAXBElement<ServicoEntradaNegocialType>(_SERVICOENTRADA_QNAME, ServicoEntradaNegocialType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/baixa_qrcode", name = "SERVICO_SAIDA")
    public JAXBElement<ServicoSaidaNegocialType> createSERVICOSAIDA(ServicoSaidaNegocialType value) {
        // Unmarshalling a SERVICO_SAIDA element through this context yields this wrapper, and the
        // payload comes from its getValue.
        return new JAXBElement<ServicoSaidaNegocialType>(_SERVICOSAIDA_QNAME, ServicoSaidaNegocialType.class, null, value);
    }
}
