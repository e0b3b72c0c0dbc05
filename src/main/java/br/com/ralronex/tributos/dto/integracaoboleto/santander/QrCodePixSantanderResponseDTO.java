/*
 * Charge as returned by the service: the request's fields plus the transaction id, revision,
 * lifecycle status and location.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class QrCodePixSantanderResponseDTO implements Serializable {

	private CalendarioDTO calendario;
	private String txid;
	private Integer revisao;
	private DevedorDTO devedor;
	private String solicitacaoPagador;
	private ResponseStatus status;
	private ValorDTO valor;
	private String chave;
	private String location;
	private List<InformacaoAdicionalDTO> infoAdicionais;
}
