/*
 * Holds one instalment row with its identifiers, status, due date and two amounts; Lombok
 * generates the accessors.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ParcelaAtualizacaoDiretaDTO {

	private Long idDebito;
	private Integer exercicio;
	private Integer divida;
	private Integer subDivida;
	private Long parcela;
	private String situacao;
	private LocalDate dataVencimento;
	/**
	 * Both amounts start at zero, not null, so sums over unset rows need no null check.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	private BigDecimal valorAtualizado = BigDecimal.ZERO;

}
