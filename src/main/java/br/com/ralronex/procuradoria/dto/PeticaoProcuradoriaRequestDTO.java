/*
 * Wraps one petition in a request body.
 */
package br.com.ralronex.procuradoria.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class PeticaoProcuradoriaRequestDTO {
	
	/**
	 * Bean Validation rejects the request when the petition is null.
	 */
	@NotNull(message = "Id é obrigatório para a Petição")
	private PeticaoProcuradoriaDTO peticaoProcuradoriaDTO;
}
