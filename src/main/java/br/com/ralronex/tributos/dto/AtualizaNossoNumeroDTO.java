/*
 * Holds five values, each @NotNull, so bean validation rejects the object when any one is missing.
 */
package br.com.ralronex.tributos.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AtualizaNossoNumeroDTO {
	
	@NotNull
	private Long entidade;
	
	@NotNull
	private Long exercicio;
	
	@NotNull
	private Long lote;
	
	@NotNull
	private Long sequencia;
	
	@NotNull
	private String nossoNumero;

}
