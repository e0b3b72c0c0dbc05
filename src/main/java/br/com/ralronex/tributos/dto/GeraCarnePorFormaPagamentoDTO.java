/*
 * Same shape as the boleto variant: a debt id and a payment form id, with Lombok accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class GeraCarnePorFormaPagamentoDTO {
	private Long idDebito;
	private Long formaPagamento;
	
}
