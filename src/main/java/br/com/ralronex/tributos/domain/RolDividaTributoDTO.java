/*
 * Mutable carrier for one tax debt instalment row: ids, year, instalment, tributo, original and
 * updated amounts, and dates. Lombok generates accessors, field-by-field equality and a
 * named-field toString. Boxed types let every column be null.
 */
package br.com.ralronex.tributos.domain;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString(includeFieldNames = true)
public class RolDividaTributoDTO {

	private Long  entidade;
	private Long  idRol;
	private Long  idDebito;
	private Long  exercicio;
	private Long  divida;
	private Long  parcela;
	private Long  situacaoLegal;
	private Boolean  parcelado;
	private Long  idDebitoParcelaReceita;
	private String  tributo;
	private BigDecimal  valor;
	private BigDecimal  valorJuros;
	private BigDecimal  valorMulta;
	private BigDecimal  valorCorrecao;
	private BigDecimal  valorAtualizado;
	private LocalDate dataLancamento;
	private LocalDate dataVencimento;
	private LocalDate dataCorrecaoParcela;
	private Long  formaCorrecao;

}
