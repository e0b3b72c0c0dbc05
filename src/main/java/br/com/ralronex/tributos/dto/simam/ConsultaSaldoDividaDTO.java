/*
 * Carries a debt's number and year plus six monthly amounts, each movement paired with its
 * reversal, on top of the inherited balance-query fields. Lombok generates the accessors, and
 * equality includes the inherited fields.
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
public class ConsultaSaldoDividaDTO extends ConsultaSaldoSimAmDTO implements Serializable {

	private Long nrDivida;
	private Integer nrAnoDivida;
	/**
	 * These amounts default to ZERO rather than null, so a new instance can be totalled at once.
	 */
	private BigDecimal atualizacaoCreditoDaMes = ZERO;
	private BigDecimal estornoAtualCreditoDaMes = ZERO;
	private BigDecimal deducaoDaMes = ZERO;
	private BigDecimal estornoDeducaoDaMes = ZERO;
	private BigDecimal arrecadacaoDaMes = ZERO;
	private BigDecimal estornoArrecadacaoDaMes = ZERO;
}
