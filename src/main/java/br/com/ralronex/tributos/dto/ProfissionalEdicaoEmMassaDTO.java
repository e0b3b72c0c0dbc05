/*
 * Holds two boxed Long ids and a name; Lombok generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class ProfissionalEdicaoEmMassaDTO {
	
	private Long idPessoa;
	private Long idCadastro;
	private String nome;

}
