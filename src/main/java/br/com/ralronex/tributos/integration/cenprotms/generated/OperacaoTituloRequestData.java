/*
 * Describes one title in an OperacaoTitulo request. Its fields are written as child elements in
 * the order autoriza, operacao, justificativa, devedor, divida, cartorio. The debtor and debt use
 * DevedorOperacao and DividaOperacao, the same types that come back in OperacaoTituloResponseData.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operacaoTituloRequest", propOrder = { "autoriza", "operacao", "justificativa", "devedor", "divida",
		"cartorio" })
public class OperacaoTituloRequestData {

	// autoriza, operacao, devedor and divida are marked required. JAXB does not check this when
	// marshalling, so any left unset is simply omitted from the XML rather than raising an error.
	@XmlElement(required = true)
	protected String autoriza;
	@XmlElement(required = true)
	protected String operacao;
	// justificativa and cartorio are optional and may stay null.
	protected String justificativa;
	@XmlElement(required = true)
	protected DevedorOperacao devedor;
	@XmlElement(required = true)
	protected DividaOperacao divida;
	protected CartorioOperacaoRequest cartorio;

	public String getAutoriza() {
		return autoriza;
	}

	public void setAutoriza(String value) {
		this.autoriza = value;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String value) {
		this.operacao = value;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String value) {
		this.justificativa = value;
	}

	public DevedorOperacao getDevedor() {
		return devedor;
	}

	public void setDevedor(DevedorOperacao value) {
		this.devedor = value;
	}

	public DividaOperacao getDivida() {
		return divida;
	}

	public void setDivida(DividaOperacao value) {
		this.divida = value;
	}

	public CartorioOperacaoRequest getCartorio() {
		return cartorio;
	}

	public void setCartorio(CartorioOperacaoRequest value) {
		this.cartorio = value;
	}

}
