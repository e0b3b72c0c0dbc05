/*
 * Lombok @Data holder pairing previous and new tipoCadastro/cadastroGeral values for one documento
 * and exercicio.
 */
package br.com.ralronex.procuradoria.dto;

import lombok.Data;

@Data
public class AtualizaCadastroCertidaoDTO {

	private Long documento;
	private Long exercicio;
	private Long tipoCadastroAnterior;
	private Long cadastroGeralAnterior;
	private Long tipoCadastro;
	private Long cadastroGeral;

}
