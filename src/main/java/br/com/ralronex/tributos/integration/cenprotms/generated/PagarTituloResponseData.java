/*
 * Result for one paid title. It holds identificador, the DividaPagar type also used in the
 * request, a DividaPagarBoleto under pagamento, and a StatusResponse under resposta.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagar-titulo-response", propOrder = { "identificador", "divida", "pagamento", "resposta" })
public class PagarTituloResponseData {

	// None of these fields is marked required, so each is null when the reply lacks its element,
	// and callers must check before use.
	protected String identificador;
	protected DividaPagar divida;
	protected DividaPagarBoleto pagamento;
	protected StatusResponse resposta;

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

	public DividaPagarBoleto getPagamento() {
		return pagamento;
	}

	public void setPagamento(DividaPagarBoleto value) {
		this.pagamento = value;
	}

	public StatusResponse getResposta() {
		return resposta;
	}

	public void setResposta(StatusResponse value) {
		this.resposta = value;
	}

}
