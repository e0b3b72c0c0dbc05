/*
 * Pairs a posting date with a decimal amount, and Lombok @Data supplies accessors and equality.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AvaliacaoDTO {
	private LocalDate dataLancamento;
	private BigDecimal valorTransacaoAvaliacao;
}
