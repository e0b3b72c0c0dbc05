/*
 * Request to delete a person link from a CDA, requiring both ids non-null.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DeleteCDAProprietarioDTO {

	@NotNull
	private Long idDocumento;

	@NotNull
	private Long idDocumentoPessoa;

}
