/*
 * Request identifying one CDA item to delete by document, entity, year, registration type, general
 * registration, debt, sub-debt and installment, all required non-null by Bean Validation.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DeleteCDAItemDTO {

	@NotNull
	private Long idDocumento;

	@NotNull
	private Long entidade;

	@NotNull
	private Long exercicio;

	@NotNull
	private Long tipoCadastro;

	@NotNull
	private Long cadastroGeral;

	@NotNull
	private Long divida;

	@NotNull
	private Long subDivida;

	@NotNull
	private Long parcela;

}
