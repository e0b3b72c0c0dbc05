/*
 * Carries one reversal of a collection amount for a person; Lombok generates its accessors,
 * equality and toString.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class EstornoArrecadacaoCreditoDTO {

	private Long idPessoa;
	private Long nrEstorno;
	private Long nrAnoEstorno;
	private Long nrArrecadacao;
	private Long nrAnoArrecadacao;
	private Long nrMes;
	private Long nrAno;
	private BigDecimal vlEstorno;
}
