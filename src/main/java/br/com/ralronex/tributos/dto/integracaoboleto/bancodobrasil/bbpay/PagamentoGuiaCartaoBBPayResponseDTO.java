/*
 * Holds the card-payment reply, a request code and a card link string.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PagamentoGuiaCartaoBBPayResponseDTO {

	private String codigoSolicitacao;
	private String linkCartao;

}
