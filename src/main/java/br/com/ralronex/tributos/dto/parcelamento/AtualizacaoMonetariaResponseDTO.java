/*
 * Update result: the generated id, an error flag and the error message.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;

@Data
public class AtualizacaoMonetariaResponseDTO {

	private Long idreajsute;

	private Boolean comErro;

	private String erro;
}
