/*
 * Registers the JAXB bindings for this package's service messages, so a JAXBContext built for the
 * package learns which Java types and which global XML elements belong to it. Two kinds of method
 * work together. The no-argument create methods return empty beans that callers fill through
 * setters. The one-argument overloads wrap an already filled top-level request or response bean in
 * a JAXBElement named by the matching QName constant, which is how a marshaller learns the root
 * element name. The class has no instance state; its only fields are static names that every
 * wrapping call reads.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * When a JAXBContext is created from this package name, JAXB looks for a class called
 * ObjectFactory carrying this marker, so renaming it or moving it to another package stops the
 * element declarations below from being found that way.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Autenticar_QNAME = new QName("http://grupobst.com.br/services", "Autenticar");
    /**
     * Constants come in request and response pairs, such as Autenticar then AutenticarResponse,
     * and the same pattern runs down to PagarTituloResponse: 22 names in all, one for each
     * wrapping method at the end of the class.
     */
    private final static QName _AutenticarResponse_QNAME = new QName("http://grupobst.com.br/services", "AutenticarResponse");
    private final static QName _CadastrarCedente_QNAME = new QName("http://grupobst.com.br/services", "CadastrarCedente");
    private final static QName _CadastrarCedenteResponse_QNAME = new QName("http://grupobst.com.br/services", "CadastrarCedenteResponse");
    private final static QName _CalcularBaixa_QNAME = new QName("http://grupobst.com.br/services", "CalcularBaixa");
    private final static QName _CalcularBaixaResponse_QNAME = new QName("http://grupobst.com.br/services", "CalcularBaixaResponse");
    private final static QName _ConsultarApresentante_QNAME = new QName("http://grupobst.com.br/services", "ConsultarApresentante");
    private final static QName _ConsultarApresentanteResponse_QNAME = new QName("http://grupobst.com.br/services", "ConsultarApresentanteResponse");
    private final static QName _ConsultarArquivo_QNAME = new QName("http://grupobst.com.br/services", "ConsultarArquivo");
    private final static QName _ConsultarArquivoResponse_QNAME = new QName("http://grupobst.com.br/services", "ConsultarArquivoResponse");
    private final static QName _ConsultarCedente_QNAME = new QName("http://grupobst.com.br/services", "ConsultarCedente");
    private final static QName _ConsultarCedenteResponse_QNAME = new QName("http://grupobst.com.br/services", "ConsultarCedenteResponse");
    private final static QName _ConsultarTitulo_QNAME = new QName("http://grupobst.com.br/services", "ConsultarTitulo");
    private final static QName _ConsultarTituloResponse_QNAME = new QName("http://grupobst.com.br/services", "ConsultarTituloResponse");
    private final static QName _EnviarTitulo_QNAME = new QName("http://grupobst.com.br/services", "EnviarTitulo");
    private final static QName _EnviarTituloResponse_QNAME = new QName("http://grupobst.com.br/services", "EnviarTituloResponse");
    private final static QName _MovimentoDiario_QNAME = new QName("http://grupobst.com.br/services", "MovimentoDiario");
    private final static QName _MovimentoDiarioResponse_QNAME = new QName("http://grupobst.com.br/services", "MovimentoDiarioResponse");
    private final static QName _OperacaoTitulo_QNAME = new QName("http://grupobst.com.br/services", "OperacaoTitulo");
    private final static QName _OperacaoTituloResponse_QNAME = new QName("http://grupobst.com.br/services", "OperacaoTituloResponse");
    private final static QName _PagarTitulo_QNAME = new QName("http://grupobst.com.br/services", "PagarTitulo");
    /**
     * Being static final, these names are built once when the class loads and are shared by every
     * JAXBElement this factory creates, whichever ObjectFactory instance made it.
     */
    private final static QName _PagarTituloResponse_QNAME = new QName("http://grupobst.com.br/services", "PagarTituloResponse");

    /**
     * Public and empty so JAXB can create the registry reflectively; creating several instances
     * changes nothing, because no field belongs to an instance.
     */
    public ObjectFactory() {
    }

    /**
     * Returns a fresh Autenticar on each call, never a cached one, so filling one instance cannot
     * affect another; it has no element name attached, which is what the createAutenticar overload
     * taking a parameter adds.
     */
    public Autenticar createAutenticar() {
        return new Autenticar();
    }

    /**
     * Like every no-argument factory here, this one runs the class's plain constructor and sets
     * nothing, so any value the caller needs must be set on the result.
     */
    public AutenticarResponse createAutenticarResponse() {
        return new AutenticarResponse();
    }

    public CadastrarCedente createCadastrarCedente() {
        return new CadastrarCedente();
    }

    public CadastrarCedenteResponse createCadastrarCedenteResponse() {
        return new CadastrarCedenteResponse();
    }

    public CalcularBaixa createCalcularBaixa() {
        return new CalcularBaixa();
    }

    public CalcularBaixaResponse createCalcularBaixaResponse() {
        return new CalcularBaixaResponse();
    }

    public ConsultarApresentante createConsultarApresentante() {
        return new ConsultarApresentante();
    }

    public ConsultarApresentanteResponse createConsultarApresentanteResponse() {
        return new ConsultarApresentanteResponse();
    }

    public ConsultarArquivo createConsultarArquivo() {
        return new ConsultarArquivo();
    }

    public ConsultarArquivoResponse createConsultarArquivoResponse() {
        return new ConsultarArquivoResponse();
    }

    public ConsultarCedente createConsultarCedente() {
        return new ConsultarCedente();
    }

    public ConsultarCedenteResponse createConsultarCedenteResponse() {
        return new ConsultarCedenteResponse();
    }

    public ConsultarTitulo createConsultarTitulo() {
        return new ConsultarTitulo();
    }

    public ConsultarTituloResponse createConsultarTituloResponse() {
        return new ConsultarTituloResponse();
    }

    public EnviarTitulo createEnviarTitulo() {
        return new EnviarTitulo();
    }

    public EnviarTituloResponse createEnviarTituloResponse() {
        return new EnviarTituloResponse();
    }

    public MovimentoDiario createMovimentoDiario() {
        return new MovimentoDiario();
    }

    public MovimentoDiarioResponse createMovimentoDiarioResponse() {
        return new MovimentoDiarioResponse();
    }

    public OperacaoTitulo createOperacaoTitulo() {
        return new OperacaoTitulo();
    }

    public OperacaoTituloResponse createOperacaoTituloResponse() {
        return new OperacaoTituloResponse();
    }

    public PagarTitulo createPagarTitulo() {
        return new PagarTitulo();
    }

    public PagarTituloResponse createPagarTituloResponse() {
        return new PagarTituloResponse();
    }

    public ApresentanteConsultaRequest createApresentanteConsultaRequest() {
        return new ApresentanteConsultaRequest();
    }

    public ApresentanteConsultaResponseData createApresentanteConsultaResponseData() {
        return new ApresentanteConsultaResponseData();
    }

    public ApresentanteResponse createApresentanteResponse() {
        return new ApresentanteResponse();
    }

    public CedenteEndereco createCedenteEndereco() {
        return new CedenteEndereco();
    }

    /**
     * StatusResponse is the type of the resposta field in MovimentoResponseData, so a movement
     * reply built by hand needs one of these set through setResposta.
     */
    public StatusResponse createStatusResponse() {
        return new StatusResponse();
    }

    public EnviarTituloRequestData createEnviarTituloRequestData() {
        return new EnviarTituloRequestData();
    }

    public XmlCedente createXmlCedente() {
        return new XmlCedente();
    }

    public XmlDivisaoFinanceira createXmlDivisaoFinanceira() {
        return new XmlDivisaoFinanceira();
    }

    public XmlDivisaoFinanceiraCedente createXmlDivisaoFinanceiraCedente() {
        return new XmlDivisaoFinanceiraCedente();
    }

    public XmlSacador createXmlSacador() {
        return new XmlSacador();
    }

    public DevedorEnviar createDevedorEnviar() {
        return new DevedorEnviar();
    }

    public DividaEnviar createDividaEnviar() {
        return new DividaEnviar();
    }

    public DocumentoEnviar createDocumentoEnviar() {
        return new DocumentoEnviar();
    }

    public XmlPlanilha createXmlPlanilha() {
        return new XmlPlanilha();
    }

    public XmlCalculo createXmlCalculo() {
        return new XmlCalculo();
    }

    public EnviarTituloResponseData createEnviarTituloResponseData() {
        return new EnviarTituloResponseData();
    }

    public CedenteCadastro createCedenteCadastro() {
        return new CedenteCadastro();
    }

    public CedenteBancario createCedenteBancario() {
        return new CedenteBancario();
    }

    public CedenteCadastroResponseData createCedenteCadastroResponseData() {
        return new CedenteCadastroResponseData();
    }

    public CedenteResponse createCedenteResponse() {
        return new CedenteResponse();
    }

    public MovimentoConsultar createMovimentoConsultar() {
        return new MovimentoConsultar();
    }

    /**
     * A MovimentoResponseData from here starts with total at zero, data and resposta null and no
     * titulo list; getTitulo creates the list on its first call, and items go into that live list
     * because the class offers no setter for it.
     */
    public MovimentoResponseData createMovimentoResponseData() {
        return new MovimentoResponseData();
    }

    /**
     * Each MovimentoTitulo starts with devedor, divida, cartorio, ocorrencia and repasse all null;
     * the factories for DevedorMovimento, DividaMovimento, CartorioMovimento, OcorrenciaMovimento
     * and RepasseMovimento below make those parts, which are then attached one by one through the
     * title's setters.
     */
    public MovimentoTitulo createMovimentoTitulo() {
        return new MovimentoTitulo();
    }

    public DevedorMovimento createDevedorMovimento() {
        return new DevedorMovimento();
    }

    public DividaMovimento createDividaMovimento() {
        return new DividaMovimento();
    }

    public CartorioMovimento createCartorioMovimento() {
        return new CartorioMovimento();
    }

    public OcorrenciaMovimento createOcorrenciaMovimento() {
        return new OcorrenciaMovimento();
    }

    /**
     * CustaMovimento and ProtocoloMovimento are not among MovimentoTitulo's fields, so a title
     * built with the setters shown does not hold them directly.
     */
    public CustaMovimento createCustaMovimento() {
        return new CustaMovimento();
    }

    public ProtocoloMovimento createProtocoloMovimento() {
        return new ProtocoloMovimento();
    }

    /**
     * After this come the types used by the file query, payment and write-off calculation
     * messages, each again a bare bean with no element name.
     */
    public RepasseMovimento createRepasseMovimento() {
        return new RepasseMovimento();
    }

    public ConsultarArquivoRequestData createConsultarArquivoRequestData() {
        return new ConsultarArquivoRequestData();
    }

    public ConsultarArquivoResponseData createConsultarArquivoResponseData() {
        return new ConsultarArquivoResponseData();
    }

    public PagarTituloRequestData createPagarTituloRequestData() {
        return new PagarTituloRequestData();
    }

    public DividaPagar createDividaPagar() {
        return new DividaPagar();
    }

    public DevedorPagar createDevedorPagar() {
        return new DevedorPagar();
    }

    public CartorioPagar createCartorioPagar() {
        return new CartorioPagar();
    }

    public DividaPagarPagametno createDividaPagarPagametno() {
        return new DividaPagarPagametno();
    }

    public PagarTituloResponseData createPagarTituloResponseData() {
        return new PagarTituloResponseData();
    }

    public DividaPagarBoleto createDividaPagarBoleto() {
        return new DividaPagarBoleto();
    }

    public DividaPagarBoletoComposicao createDividaPagarBoletoComposicao() {
        return new DividaPagarBoletoComposicao();
    }

    public CalcularBaixaRequestData createCalcularBaixaRequestData() {
        return new CalcularBaixaRequestData();
    }

    public CalcularBaixaDevedor createCalcularBaixaDevedor() {
        return new CalcularBaixaDevedor();
    }

    public CalcularBaixaDivida createCalcularBaixaDivida() {
        return new CalcularBaixaDivida();
    }

    /**
     * CalcularBaixaRequest and CalcularBaixaRequestData both get plain factories, but neither has
     * an element declaration here, so of this group only a CalcularBaixa bean can be wrapped as a
     * root element.
     */
    public CalcularBaixaRequest createCalcularBaixaRequest() {
        return new CalcularBaixaRequest();
    }

    public CalcularBaixaResponseData createCalcularBaixaResponseData() {
        return new CalcularBaixaResponseData();
    }

    public CalculoBaixaTitulo createCalculoBaixaTitulo() {
        return new CalculoBaixaTitulo();
    }

    public CalcularBaixaCustas createCalcularBaixaCustas() {
        return new CalcularBaixaCustas();
    }

    public CalcularBaixaCusta createCalcularBaixaCusta() {
        return new CalcularBaixaCusta();
    }

    public OperacaoTituloRequestData createOperacaoTituloRequestData() {
        return new OperacaoTituloRequestData();
    }

    public DevedorOperacao createDevedorOperacao() {
        return new DevedorOperacao();
    }

    public DividaOperacao createDividaOperacao() {
        return new DividaOperacao();
    }

    public CartorioOperacaoRequest createCartorioOperacaoRequest() {
        return new CartorioOperacaoRequest();
    }

    public OperacaoTituloResponseData createOperacaoTituloResponseData() {
        return new OperacaoTituloResponseData();
    }

    /**
     * StatusOperacao, like StatusResponse above, is a nested type with no element declaration and
     * is created empty.
     */
    public StatusOperacao createStatusOperacao() {
        return new StatusOperacao();
    }

    public AutenticarRequestData createAutenticarRequestData() {
        return new AutenticarRequestData();
    }

    public AutenticarResponseData createAutenticarResponseData() {
        return new AutenticarResponseData();
    }

    public CedenteConsulta createCedenteConsulta() {
        return new CedenteConsulta();
    }

    public CedenteConsultaResponseData createCedenteConsultaResponseData() {
        return new CedenteConsultaResponseData();
    }

    public ConsultarTituloRequestData createConsultarTituloRequestData() {
        return new ConsultarTituloRequestData();
    }

    public DevedorConsultar createDevedorConsultar() {
        return new DevedorConsultar();
    }

    public DividaConsultar createDividaConsultar() {
        return new DividaConsultar();
    }

    public CartorioConsultarRequest createCartorioConsultarRequest() {
        return new CartorioConsultarRequest();
    }

    public ConsultarTituloResponseData createConsultarTituloResponseData() {
        return new ConsultarTituloResponseData();
    }

    public SacadorConsultar createSacadorConsultar() {
        return new SacadorConsultar();
    }

    public CartorioConsultar createCartorioConsultar() {
        return new CartorioConsultar();
    }

    public OcorrenciaConsultar createOcorrenciaConsultar() {
        return new OcorrenciaConsultar();
    }

    public CustaConsultar createCustaConsultar() {
        return new CustaConsultar();
    }

    public ProtocoloConsultar createProtocoloConsultar() {
        return new ProtocoloConsultar();
    }

    public RepasseConsultar createRepasseConsultar() {
        return new RepasseConsultar();
    }

    public CustasConsultar createCustasConsultar() {
        return new CustasConsultar();
    }

    public InstrumentoConsultar createInstrumentoConsultar() {
        return new InstrumentoConsultar();
    }

    /**
     * Last plain factory; every method after this returns a JAXBElement wrapper instead of a bare
     * bean.
     */
    public AnuenciaConsultar createAnuenciaConsultar() {
        return new AnuenciaConsultar();
    }

    /**
     * Same name as the no-argument createAutenticar, but it takes a filled bean and wraps it
     * rather than creating one; the wrapper keeps a reference to the caller's object, so changes
     * made after wrapping still show when it is marshalled.
     */
    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "Autenticar")
    public JAXBElement<Autenticar> createAutenticar(Autenticar value) {
        // Arguments are the element name, the declared type, the scope and the value; a null scope
        // marks the element as global, which matches the @XmlElementDecl above declaring no scope.
        return new JAXBElement<Autenticar>(_Autenticar_QNAME, Autenticar.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "AutenticarResponse")
    public JAXBElement<AutenticarResponse> createAutenticarResponse(AutenticarResponse value) {
        // When an unmarshalled document has this element at its root, JAXB can hand it back as a
        // JAXBElement of this shape, and getValue then returns the response bean.
        return new JAXBElement<AutenticarResponse>(_AutenticarResponse_QNAME, AutenticarResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "CadastrarCedente")
    public JAXBElement<CadastrarCedente> createCadastrarCedente(CadastrarCedente value) {
        return new JAXBElement<CadastrarCedente>(_CadastrarCedente_QNAME, CadastrarCedente.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "CadastrarCedenteResponse")
    public JAXBElement<CadastrarCedenteResponse> createCadastrarCedenteResponse(CadastrarCedenteResponse value) {
        return new JAXBElement<CadastrarCedenteResponse>(_CadastrarCedenteResponse_QNAME, CadastrarCedenteResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "CalcularBaixa")
    public JAXBElement<CalcularBaixa> createCalcularBaixa(CalcularBaixa value) {
        // For example, createCalcularBaixa(c), with c a filled CalcularBaixa, gives an element
        // whose name is _CalcularBaixa_QNAME, whose declared type is CalcularBaixa.class and whose
        // value is c itself.
        return new JAXBElement<CalcularBaixa>(_CalcularBaixa_QNAME, CalcularBaixa.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "CalcularBaixaResponse")
    public JAXBElement<CalcularBaixaResponse> createCalcularBaixaResponse(CalcularBaixaResponse value) {
        return new JAXBElement<CalcularBaixaResponse>(_CalcularBaixaResponse_QNAME, CalcularBaixaResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarApresentante")
    public JAXBElement<ConsultarApresentante> createConsultarApresentante(ConsultarApresentante value) {
        return new JAXBElement<ConsultarApresentante>(_ConsultarApresentante_QNAME, ConsultarApresentante.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarApresentanteResponse")
    public JAXBElement<ConsultarApresentanteResponse> createConsultarApresentanteResponse(ConsultarApresentanteResponse value) {
        return new JAXBElement<ConsultarApresentanteResponse>(_ConsultarApresentanteResponse_QNAME, ConsultarApresentanteResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarArquivo")
    public JAXBElement<ConsultarArquivo> createConsultarArquivo(ConsultarArquivo value) {
        return new JAXBElement<ConsultarArquivo>(_ConsultarArquivo_QNAME, ConsultarArquivo.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarArquivoResponse")
    public JAXBElement<ConsultarArquivoResponse> createConsultarArquivoResponse(ConsultarArquivoResponse value) {
        return new JAXBElement<ConsultarArquivoResponse>(_ConsultarArquivoResponse_QNAME, ConsultarArquivoResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarCedente")
    public JAXBElement<ConsultarCedente> createConsultarCedente(ConsultarCedente value) {
        return new JAXBElement<ConsultarCedente>(_ConsultarCedente_QNAME, ConsultarCedente.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarCedenteResponse")
    public JAXBElement<ConsultarCedenteResponse> createConsultarCedenteResponse(ConsultarCedenteResponse value) {
        return new JAXBElement<ConsultarCedenteResponse>(_ConsultarCedenteResponse_QNAME, ConsultarCedenteResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarTitulo")
    public JAXBElement<ConsultarTitulo> createConsultarTitulo(ConsultarTitulo value) {
        // The constructor accepts a null value; the element then reports isNil() as true, so a
        // ConsultarTitulo wrapper built with null carries no content.
        return new JAXBElement<ConsultarTitulo>(_ConsultarTitulo_QNAME, ConsultarTitulo.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "ConsultarTituloResponse")
    public JAXBElement<ConsultarTituloResponse> createConsultarTituloResponse(ConsultarTituloResponse value) {
        return new JAXBElement<ConsultarTituloResponse>(_ConsultarTituloResponse_QNAME, ConsultarTituloResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "EnviarTitulo")
    public JAXBElement<EnviarTitulo> createEnviarTitulo(EnviarTitulo value) {
        return new JAXBElement<EnviarTitulo>(_EnviarTitulo_QNAME, EnviarTitulo.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "EnviarTituloResponse")
    public JAXBElement<EnviarTituloResponse> createEnviarTituloResponse(EnviarTituloResponse value) {
        return new JAXBElement<EnviarTituloResponse>(_EnviarTituloResponse_QNAME, EnviarTituloResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "MovimentoDiario")
    public JAXBElement<MovimentoDiario> createMovimentoDiario(MovimentoDiario value) {
        // The declared type comes from the class literal, not from the runtime class of value, so
        // the element is always declared as MovimentoDiario whatever object is passed.
        return new JAXBElement<MovimentoDiario>(_MovimentoDiario_QNAME, MovimentoDiario.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "MovimentoDiarioResponse")
    public JAXBElement<MovimentoDiarioResponse> createMovimentoDiarioResponse(MovimentoDiarioResponse value) {
        return new JAXBElement<MovimentoDiarioResponse>(_MovimentoDiarioResponse_QNAME, MovimentoDiarioResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "OperacaoTitulo")
    public JAXBElement<OperacaoTitulo> createOperacaoTitulo(OperacaoTitulo value) {
        return new JAXBElement<OperacaoTitulo>(_OperacaoTitulo_QNAME, OperacaoTitulo.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "OperacaoTituloResponse")
    public JAXBElement<OperacaoTituloResponse> createOperacaoTituloResponse(OperacaoTituloResponse value) {
        // Response wrappers such as this one follow the same rule as the requests: the QName, the
        // annotation name and the class literal must all refer to the same element.
        return new JAXBElement<OperacaoTituloResponse>(_OperacaoTituloResponse_QNAME, OperacaoTituloResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "PagarTitulo")
    public JAXBElement<PagarTitulo> createPagarTitulo(PagarTitulo value) {
        return new JAXBElement<PagarTitulo>(_PagarTitulo_QNAME, PagarTitulo.class, null, value);
    }

    @XmlElementDecl(namespace = "http://grupobst.com.br/services", name = "PagarTituloResponse")
    public JAXBElement<PagarTituloResponse> createPagarTituloResponse(PagarTituloResponse value) {
        // Last wrapper; a new service element needs three matching pieces in this class: a QName
        // constant, a no-argument factory and an @XmlElementDecl overload that uses the same local
        // name and a null scope.
        return new JAXBElement<PagarTituloResponse>(_PagarTituloResponse_QNAME, PagarTituloResponse.class, null, value);
    }

}
