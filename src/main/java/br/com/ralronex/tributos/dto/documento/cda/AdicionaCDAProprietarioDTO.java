/*
 * Links one person to one document; validation requires both ids.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AdicionaCDAProprietarioDTO {

	@NotNull
	private Long idDocumento;

	@NotNull
	private Long idPessoa;
}
