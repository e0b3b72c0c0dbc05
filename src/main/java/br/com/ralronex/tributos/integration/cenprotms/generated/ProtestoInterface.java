/*
 * Declares the SOAP service interface from which JAX-WS builds a client proxy. It has eleven
 * operations, and each uses the wrapped document style: the arguments become fields of the
 * RequestWrapper class, and the return value is read from the ResponseWrapper class. Autenticar is
 * the only operation without a token parameter. Every other operation takes a token string first
 * and then its payload.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "ProtestoInterface", targetNamespace = "http://grupobst.com.br/services")
@XmlSeeAlso({ ObjectFactory.class })
public interface ProtestoInterface {

	// The token and the titles are wrapped in EnviarTitulo, and each list entry becomes one titulo
	// element. The returned list is the titulo content of EnviarTituloResponse.
	@WebMethod(operationName = "EnviarTitulo")
	@WebResult(name = "titulo", targetNamespace = "")
	@RequestWrapper(localName = "EnviarTitulo", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTitulo")
	@ResponseWrapper(localName = "EnviarTituloResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTituloResponse")
	public List<EnviarTituloResponseData> enviarTitulo(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "titulo", targetNamespace = "") List<EnviarTituloRequestData> titulo);

	// Takes a single ApresentanteConsultaRequest rather than a list, and returns a single object
	// read from the resultado element.
	@WebMethod(operationName = "ConsultarApresentante")
	@WebResult(name = "resultado", targetNamespace = "")
	@RequestWrapper(localName = "ConsultarApresentante", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarApresentante")
	@ResponseWrapper(localName = "ConsultarApresentanteResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarApresentanteResponse")
	public ApresentanteConsultaResponseData consultarApresentante(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "apresentante", targetNamespace = "") ApresentanteConsultaRequest apresentante);

	// Both the request list and the result list use the element name cedente, inside different
	// wrapper classes.
	@WebMethod(operationName = "CadastrarCedente")
	@WebResult(name = "cedente", targetNamespace = "")
	@RequestWrapper(localName = "CadastrarCedente", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.CadastrarCedente")
	@ResponseWrapper(localName = "CadastrarCedenteResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.CadastrarCedenteResponse")
	public List<CedenteCadastroResponseData> cadastrarCedente(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "cedente", targetNamespace = "") List<CedenteCadastro> cedente);

	// The request and the result both use the element name movimento, one entry per element.
	@WebMethod(operationName = "MovimentoDiario")
	@WebResult(name = "movimento", targetNamespace = "")
	@RequestWrapper(localName = "MovimentoDiario", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.MovimentoDiario")
	@ResponseWrapper(localName = "MovimentoDiarioResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.MovimentoDiarioResponse")
	public List<MovimentoResponseData> movimentoDiario(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "movimento", targetNamespace = "") List<MovimentoConsultar> movimento);

	// Sends a list under arquivo elements and returns a list read from arquivo elements of
	// ConsultarArquivoResponse.
	@WebMethod(operationName = "ConsultarArquivo")
	@WebResult(name = "arquivo", targetNamespace = "")
	@RequestWrapper(localName = "ConsultarArquivo", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarArquivo")
	@ResponseWrapper(localName = "ConsultarArquivoResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarArquivoResponse")
	public List<ConsultarArquivoResponseData> consultarArquivo(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "arquivo", targetNamespace = "") List<ConsultarArquivoRequestData> arquivo);

	// The token and titulo arguments map to the fields of PagarTitulo. The returned list is
	// PagarTituloResponse's titulo list of PagarTituloResponseData.
	@WebMethod(operationName = "PagarTitulo")
	@WebResult(name = "titulo", targetNamespace = "")
	@RequestWrapper(localName = "PagarTitulo", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.PagarTitulo")
	@ResponseWrapper(localName = "PagarTituloResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.PagarTituloResponse")
	public List<PagarTituloResponseData> pagarTitulo(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "titulo", targetNamespace = "") List<PagarTituloRequestData> titulo);

	// Takes a list of titles but returns a single CalcularBaixaResponseData from the calculo
	// element, not one result per title.
	@WebMethod(operationName = "CalcularBaixa")
	@WebResult(name = "calculo", targetNamespace = "")
	@RequestWrapper(localName = "CalcularBaixa", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.CalcularBaixa")
	@ResponseWrapper(localName = "CalcularBaixaResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.CalcularBaixaResponse")
	public CalcularBaixaResponseData calcularBaixa(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "titulo", targetNamespace = "") List<CalcularBaixaRequestData> titulo);

	// The token and titulo arguments fill OperacaoTitulo. The returned list is
	// OperacaoTituloResponse's titulo list, one OperacaoTituloResponseData per title.
	@WebMethod(operationName = "OperacaoTitulo")
	@WebResult(name = "titulo", targetNamespace = "")
	@RequestWrapper(localName = "OperacaoTitulo", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.OperacaoTitulo")
	@ResponseWrapper(localName = "OperacaoTituloResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.OperacaoTituloResponse")
	public List<OperacaoTituloResponseData> operacaoTitulo(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "titulo", targetNamespace = "") List<OperacaoTituloRequestData> titulo);

	// Takes only the credenciais argument, and the request parameter and the result share the
	// element name credenciais.
	@WebMethod(operationName = "Autenticar")
	@WebResult(name = "credenciais", targetNamespace = "")
	@RequestWrapper(localName = "Autenticar", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.Autenticar")
	@ResponseWrapper(localName = "AutenticarResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.AutenticarResponse")
	public AutenticarResponseData autenticar(
			@WebParam(name = "credenciais", targetNamespace = "") AutenticarRequestData credenciais);

	// Takes one CedenteConsulta and returns one CedenteConsultaResponseData from the resultado
	// element.
	@WebMethod(operationName = "ConsultarCedente")
	@WebResult(name = "resultado", targetNamespace = "")
	@RequestWrapper(localName = "ConsultarCedente", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarCedente")
	@ResponseWrapper(localName = "ConsultarCedenteResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarCedenteResponse")
	public CedenteConsultaResponseData consultarCedente(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "cedente", targetNamespace = "") CedenteConsulta cedente);

	// Takes three extra plain string flags, completa, instrumento and anuencia, before the titulo
	// list, so no value for them is constrained by the Java types.
	@WebMethod(operationName = "ConsultarTitulo")
	@WebResult(name = "titulo", targetNamespace = "")
	@RequestWrapper(localName = "ConsultarTitulo", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTitulo")
	@ResponseWrapper(localName = "ConsultarTituloResponse", targetNamespace = "http://grupobst.com.br/services", className = "br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTituloResponse")
	public List<ConsultarTituloResponseData> consultarTitulo(
			@WebParam(name = "token", targetNamespace = "") String token,
			@WebParam(name = "completa", targetNamespace = "") String completa,
			@WebParam(name = "instrumento", targetNamespace = "") String instrumento,
			@WebParam(name = "anuencia", targetNamespace = "") String anuencia,
			@WebParam(name = "titulo", targetNamespace = "") List<ConsultarTituloRequestData> titulo);

}
