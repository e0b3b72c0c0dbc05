/*
 * Wraps the response JSON, whose data arrives under a resultado object.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento;

import lombok.Data;

@Data
public class SolicitacaoPagamentoSicoobResponseDTO {
	private ResultadoSolicitacaoPagamentoSicoobResponseDTO resultado;
}
