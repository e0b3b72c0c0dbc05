/*
 * Describes one title to pay in a PagarTitulo request. The fields are marshalled as identificador,
 * divida, devedor, cartorio, pagamento, in that order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagar-titulo-request", propOrder = { "identificador", "divida", "devedor", "cartorio", "pagamento" })
public class PagarTituloRequestData {

	// identificador is the only optional field. PagarTituloResponseData carries a field with the
	// same name.
	protected String identificador;
	// The other four fields are marked required, but JAXB does not enforce that when marshalling,
	// so a null one is just left out.
	@XmlElement(required = true)
	protected DividaPagar divida;
	@XmlElement(required = true)
	protected DevedorPagar devedor;
	@XmlElement(required = true)
	protected CartorioPagar cartorio;
	// The type is spelled DividaPagarPagametno exactly as declared. The response's pagamento field
	// uses a different type, DividaPagarBoleto.
	@XmlElement(required = true)
	protected DividaPagarPagametno pagamento;

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String value) {
		this.identificador = value;
	}

	public DividaPagar getDivida() {
		return divida;
	}

	public void setDivida(DividaPagar value) {
		this.divida = value;
	}

	public DevedorPagar getDevedor() {
		return devedor;
	}

	public void setDevedor(DevedorPagar value) {
		this.devedor = value;
	}

	public CartorioPagar getCartorio() {
		return cartorio;
	}

	public void setCartorio(CartorioPagar value) {
		this.cartorio = value;
	}

	public DividaPagarPagametno getPagamento() {
		return pagamento;
	}

	public void setPagamento(DividaPagarPagametno value) {
		this.pagamento = value;
	}

}
