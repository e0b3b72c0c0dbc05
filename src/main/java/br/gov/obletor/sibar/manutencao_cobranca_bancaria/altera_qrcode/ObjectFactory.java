package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  private static final QName _SERVICOENTRADA_QNAME = new QName(
      "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode", "SERVICO_ENTRADA");
  private static final QName _SERVICOSAIDA_QNAME = new QName(
      "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode", "SERVICO_SAIDA");
  

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package:
   * br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link ServicoEntradaNegocialType }
   * 
   */
  public ServicoEntradaNegocialType createServicoEntradaNegocialType() {
    // This is a plain constructor. The nested DADOS starts null and must be created and set
    // separately.
    return new ServicoEntradaNegocialType();
  }

  /**
   * Create an instance of {@link ServicoSaidaNegocialType }
   * 
   */
  public ServicoSaidaNegocialType createServicoSaidaNegocialType() {
    return new ServicoSaidaNegocialType();
  }

  /**
   * Create an instance of {@link DadosEntradaNegocialType }
   * 
   */
  public DadosEntradaNegocialType createDadosEntradaNegocialType() {
    return new DadosEntradaNegocialType();
  }

  /**
   * Create an instance of {@link DadosSaidaNegocialType }
   * 
   */
  public DadosSaidaNegocialType createDadosSaidaNegocialType() {
    return new DadosSaidaNegocialType();
  }

  /**
   * Create an instance of {@link QrcodeType }
   * 
   */
  public QrcodeType createQrcodeType() {
    return new QrcodeType();
  }

  /**
   * Create an instance of {@link MultaType }
   * 
   */
  public MultaType createMultaType() {
    return new MultaType();
  }

  /**
   * Create an instance of {@link DescontoType }
   * 
   */
  public DescontoType createDescontoType() {
    return new DescontoType();
  }

  /**
   * Create an instance of {@link EnderecoType }
   * 
   */
  public EnderecoType createEnderecoType() {
    return new EnderecoType();
  }

  /**
   * Create an instance of {@link MensagensType }
   * 
   */
  public MensagensType createMensagensType() {
    return new MensagensType();
  }

  /**
   * Create an instance of {@link JurosType }
   * 
   */
  public JurosType createJurosType() {
    return new JurosType();
  }

  /**
   * Create an instance of {@link DevedorType }
   * 
   */
  public DevedorType createDevedorType() {
    return new DevedorType();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link ServicoEntradaNegocialType }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode", name = "SERVICO_ENTRADA")
  public JAXBElement<ServicoEntradaNegocialType> createSERVICOENTRADA(
      ServicoEntradaNegocialType value) {
    // The negocial types have no @XmlRootElement, so a request must be wrapped in this JAXBElement
    // before it can be marshalled as a root. The null scope marks it as a global element.
    return new JAXBElement<ServicoEntradaNegocialType>(_SERVICOENTRADA_QNAME,
        ServicoEntradaNegocialType.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link ServicoSaidaNegocialType }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode", name = "SERVICO_SAIDA")
  public JAXBElement<ServicoSaidaNegocialType> createSERVICOSAIDA(ServicoSaidaNegocialType value) {
    // The response needs the same wrapping. When unmarshalling, the root comes back as a
    // JAXBElement and getValue() gives the ServicoSaidaNegocialType.
    return new JAXBElement<ServicoSaidaNegocialType>(_SERVICOSAIDA_QNAME,
        ServicoSaidaNegocialType.class, null, value);
  }

}
