/*
 * Holds one row of a balance-setup query for a revenue installment: ids, codes, four dates and an
 * amount. Lombok generates accessors, toString, equals and hashCode over all fifteen fields, so
 * two instances are equal only when every field matches.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ImplantacaoSaldoConsultaDTO {
	private Long idDebitoParcelaReceita;
	private Long classificacaoReceita;
	private Long situacaoLegal;
	private Long situacaoDebito;
	private LocalDate dataLancamento;
	private LocalDate dataVencimento;
	private LocalDate dataSituacao;
	private LocalDate dataDividaAtiva;
	private Long entidade;
	private Long exercicio;
	private Long idDivida;
	private Long divida;
	private Long formaCorrecao; 
	/**
	 * Starts at zero rather than null, so a bean whose amount is never set still returns a usable
	 * BigDecimal.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	private Long fundamentolegal;
}
