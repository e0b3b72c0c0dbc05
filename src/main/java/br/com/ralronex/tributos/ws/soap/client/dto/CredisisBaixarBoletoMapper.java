package br.com.ralronex.tributos.ws.soap.client.dto;

import br.com.ralronex.soap.webservice.credisis.BaixarBoletoRequest;
import br.com.ralronex.tributos.domain.Bloqueto;

/** Mapeia request SOAP do método {@code baixarBoleto} do Credisis. */
public final class CredisisBaixarBoletoMapper {

	private static final String OPERACAO_CANCELAMENTO = "CANCELAMENTO";

	private CredisisBaixarBoletoMapper() {}

	/**
	 * Preenche {@code idweb}, {@code valor} e {@code operacao} (CANCELAMENTO).
	 */
	public static BaixarBoletoRequest fromCancelamento(Bloqueto boleto) {
		BaixarBoletoRequest request = new BaixarBoletoRequest();
		// The bank-generated nosso número identifies the title to cancel, not the nosso número
		// sent at registration.
		request.setIdWeb(boleto.getNossoNumeroGeradoBanco());
		// Uses the same float conversion as registration, so a null value is sent as 0.
		request.setValor(CredisisTituloRequestMapper.toFloat(boleto.getValorBloqueto()));
		request.setOperacao(OPERACAO_CANCELAMENTO);
		return request;
	}
}
