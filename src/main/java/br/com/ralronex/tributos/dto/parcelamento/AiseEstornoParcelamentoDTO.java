/*
 * Lombok data holder with two ids, a reason text and two Boolean flags.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;

@Data
public class AiseEstornoParcelamentoDTO {

	private Long idEstornoParcelamento;
	private Long idParcelamento;
	private String motivo;
	private Boolean retornaOrigem;
	/**
	 * Only this flag starts as FALSE; the other fields start null.
	 */
	private Boolean indevido = Boolean.FALSE;
}
