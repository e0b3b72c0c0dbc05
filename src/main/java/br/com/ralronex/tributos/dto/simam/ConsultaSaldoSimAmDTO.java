/*
 * Abstract serializable holder of balance amounts for one credit type; Lombok generates accessors,
 * equality and text form, and subclasses inherit the protected fields.
 */
package br.com.ralronex.tributos.dto.simam;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class ConsultaSaldoSimAmDTO implements Serializable {

	protected Long idTipoCredito;
	/**
	 * The amounts start at zero, so an unset figure reads as zero rather than null.
	 */
	protected BigDecimal saldoMesAnterior = BigDecimal.ZERO;
	protected BigDecimal inscricaoDaMes = BigDecimal.ZERO;
	protected BigDecimal estornoInscricaoDaMes = BigDecimal.ZERO;
	protected BigDecimal saldoAtual = BigDecimal.ZERO;
}
