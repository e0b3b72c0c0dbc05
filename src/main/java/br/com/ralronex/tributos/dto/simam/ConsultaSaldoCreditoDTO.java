/*
 * Carries a credit's number and year plus eight monthly amounts, each movement paired with its
 * reversal, on top of the inherited balance-query fields. Lombok generates the accessors, and
 * equals/hashCode include the inherited fields.
 */
package br.com.ralronex.tributos.dto.simam;

import static java.math.BigDecimal.ZERO;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class ConsultaSaldoCreditoDTO extends ConsultaSaldoSimAmDTO implements Serializable {

	private Long nrCredito;
	private Integer nrAnoCredito;
	/**
	 * Each amount starts at ZERO, so a new instance can be summed without null checks, though the
	 * generated setters still accept null.
	 */
	private BigDecimal lancamentoCreditoMes = ZERO;
	private BigDecimal estornoLancCreditoMes = ZERO;
	private BigDecimal atualizacaoCreditoMes = ZERO;
	private BigDecimal estornoAtualCreditoMes = ZERO;
	private BigDecimal deducaoCreditoMes = ZERO;
	private BigDecimal estornoDeducaoCreditoMes = ZERO;
	private BigDecimal arrecadacaoMes = ZERO;
	private BigDecimal estornoArrecadacaoMes = ZERO;

}
