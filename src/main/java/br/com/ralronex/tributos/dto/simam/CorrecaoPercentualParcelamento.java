/*
 * Mutable value object tying a percentage to plan, debit and revenue identifiers, with
 * Lombok-generated accessors and field-based equality.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CorrecaoPercentualParcelamento {
	private Long idParcelamento;
	private Long idDebito;
	private Long idDebitoParcelaReceita;
	private String receitaOrigem;
	/**
	 * Unlike the balance DTO, this has no default and stays null until set.
	 */
	private BigDecimal percentual;
}
