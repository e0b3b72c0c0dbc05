/*
 * Response body holding the identifier of the included person; of wraps the given Long unchanged,
 * null included.
 */
package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class IncluirPessoaResponseDTO {

	private Long pessoa;

	public static IncluirPessoaResponseDTO of(Long pessoaAise) {
		IncluirPessoaResponseDTO incluirPessoaResponseDTO = new IncluirPessoaResponseDTO();
		incluirPessoaResponseDTO.setPessoa(pessoaAise);

		return incluirPessoaResponseDTO;
	}

}
