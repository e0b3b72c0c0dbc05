/*
 * Builder-made request to update one agreement, with year, month and note.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AtualizacaoMonetariaRequestDTO {

	private Long ano;

	private Long mes;

	private Long idparcelamento;

	private String observacao;
}
