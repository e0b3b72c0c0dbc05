/*
 * Plain Lombok data holder of five fields: entity, year, legal situation and credit type ids, plus
 * a revenue string.
 */
package br.com.ralronex.tributos.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ImplantacaoSaldoReceitaDTO {
	private Long entidade;
	private Long exercicio;
	private Long situacaoLegal;
	private Long idTipoCredito;
	private String receita;
}
