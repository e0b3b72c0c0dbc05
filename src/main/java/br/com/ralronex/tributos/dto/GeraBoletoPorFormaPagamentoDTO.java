/*
 * Pairs a debt id with a payment form id; Lombok generates accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class GeraBoletoPorFormaPagamentoDTO {
	private Long idDebito;
	private Long formaPagamento;
	
}
