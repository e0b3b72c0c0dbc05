/*
 * Holds the nullable Long ids that select a carnê: entity, year, registration, debt, sub-debt and
 * payment form.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class GeraCarneDTO {
	private Long entidade; 
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long divida;
	private Long subDivida;
	private Long formaPagamento;
	
}
