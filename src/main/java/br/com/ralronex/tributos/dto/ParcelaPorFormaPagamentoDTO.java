/*
 * Pairs an installment with a payment-method identifier, with Lombok @Data accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class ParcelaPorFormaPagamentoDTO {

	private Long parcela;
	private Long formaPagamento;
}
