/*
 * Request to generate a document for one id, with an optional note and the requester's name and
 * CPF/CNPJ.
 */
package br.com.ralronex.tributos.dto.documento;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GeracaoDocumentoSimplificadoRequest {

	/**
	 * Only id is validated; the other fields may be null.
	 */
	@NotNull
	private Long id;

	private String observacao;
	private String nomeRequerente;
	private String cpfCnpjRequerente;

}
