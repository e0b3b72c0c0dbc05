/*
 * Plain Lombok @Data holder of three Long identifiers with generated accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class BaixaAutomaticaCadastroDTO {

	private Long cadastroGeral;
	private Long tipoCadastro;
	private Long pessoa;

}
