/*
 * Result for one title of an OperacaoTitulo call. It pairs the same DevedorOperacao and
 * DividaOperacao types used in the request with a StatusOperacao and a StatusResponse.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operacaoTituloResponse", propOrder = { "devedor", "divida", "status", "resposta" })
public class OperacaoTituloResponseData {

	// No field is marked required, so each one is null whenever the reply omits its element, and
	// callers must null-check every getter.
	protected DevedorOperacao devedor;
	protected DividaOperacao divida;
	protected StatusOperacao status;
	protected StatusResponse resposta;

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

	public StatusOperacao getStatus() {
		return status;
	}

	public void setStatus(StatusOperacao value) {
		this.status = value;
	}

	public StatusResponse getResposta() {
		return resposta;
	}

	public void setResposta(StatusResponse value) {
		this.resposta = value;
	}

}
