/*
 * JAXB registry that supplies a no-argument factory method for each bound type it lists, which
 * lets a JAXBContext built from this class, or from the endpoint's @XmlSeeAlso, discover those
 * types. Each create method returns a new empty instance that callers fill through setters before
 * sending. The single element declaration wraps a Chave in a JAXBElement under the global name
 * Chave in namespace urn:CredisisBoletoInterface.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _Chave_QNAME = new QName("urn:CredisisBoletoInterface", "Chave");

    public ObjectFactory() {

    }

    public BoletosRequest createBoletosRequest() {
        return new BoletosRequest();
    }

    public Chave createChave() {
        return new Chave();
    }

    public BoletoRequest createBoletoRequest() {
        return new BoletoRequest();
    }

    public BoletoResponse createBoletoResponse() {
        return new BoletoResponse();
    }

    public AlterarBoletoRequest createAlterarBoletoRequest() {
        return new AlterarBoletoRequest();
    }

    public AlterarBoletoResponse createAlterarBoletoResponse() {
        return new AlterarBoletoResponse();
    }

    public BaixarBoletoRequest createBaixarBoletoRequest() {
        return new BaixarBoletoRequest();
    }

    public BaixarBoletoResponse createBaixarBoletoResponse() {
        return new BaixarBoletoResponse();
    }

    public TituloRequest createTituloRequest() {
        return new TituloRequest();
    }

    public TitulosRequest createTitulosRequest() {
        return new TitulosRequest();
    }

    public TituloResponse createTituloResponse() {
        return new TituloResponse();
    }

    public Titulos createTitulos() {
        return new Titulos();
    }

    public Contatos createContatos() {
        return new Contatos();
    }

    public Operacoes createOperacoes() {
        return new Operacoes();
    }

    public Erros createErros() {
        return new Erros();
    }

    public Periodo createPeriodo() {
        return new Periodo();
    }

    public Pessoa createPessoa() {
        return new Pessoa();
    }

    public Endereco createEndereco() {
        return new Endereco();
    }

    public Carencia createCarencia() {
        return new Carencia();
    }

    public Contato createContato() {
        return new Contato();
    }

    public Desconto createDesconto() {
        return new Desconto();
    }

    public Multa createMulta() {
        return new Multa();
    }

    public Juros createJuros() {
        return new Juros();
    }

    public Operacao createOperacao() {
        return new Operacao();
    }

    public Erro createErro() {
        return new Erro();
    }

    /**
     * The nested class gets its own factory method, named after both the outer and the inner
     * class.
     */
    public BoletosRequest.Operacoes createBoletosRequestOperacoes() {
        return new BoletosRequest.Operacoes();
    }

    /**
     * Unlike the no-argument createChave, this overload wraps an existing value instead of
     * creating one, and the null scope makes the element global.
     */
    @XmlElementDecl(namespace = "urn:CredisisBoletoInterface", name = "Chave")
    public JAXBElement<Chave> createChave(Chave value) {
        return new JAXBElement<Chave>(_Chave_QNAME, Chave.class, null, value);
    }

}
