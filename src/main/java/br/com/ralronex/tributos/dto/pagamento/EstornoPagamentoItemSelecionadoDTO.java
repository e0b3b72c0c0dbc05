/*
 * Identifies one selected payment and its exercicio. @Data supplies the accessors and value
 * equality.
 */
package br.com.ralronex.tributos.dto.pagamento;

import lombok.Data;

@Data
public class EstornoPagamentoItemSelecionadoDTO {
	private Long pagamento;
	private Long exercicio;
}
