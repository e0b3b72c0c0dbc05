/*
 * Plain data holder for an installment credit's ids, credit number and year and percentage;
 * Lombok's @Data supplies all accessors.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AtualizacaoCreditoParcelamentoNrCreditoDTO {

	private Long idParcelamento;
	private Long idDebitoParcelaReceita;
	private Long nrCredito;
	private Long nrAnoCredito;
	private BigDecimal percentual;
	private Long cdControleLeiAto;
	
}
