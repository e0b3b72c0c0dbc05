/*
 * Pairs a convenio id with a payment-form id; @Data generates accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class ConvenioBoletoDTO {

	private Long convenio;
	private Long formaPagamento;
	
}
