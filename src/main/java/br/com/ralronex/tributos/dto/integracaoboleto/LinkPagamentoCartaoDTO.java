/*
 * Pairs a request code with a card payment link, with Lombok accessors and both constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LinkPagamentoCartaoDTO {

    private String codigoSolicitacao;

    private String linkCartao;

}
