/*
 * Lombok data holder pairing a sequence number and segment situation id with a description.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class SituacaoCadastroImobiliarioDTO {

	private Long sequencia;
	private Long idSituacaoSegmento;
	private String situacaoDescricao;

}
