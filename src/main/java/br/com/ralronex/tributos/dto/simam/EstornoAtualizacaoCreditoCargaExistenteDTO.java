/*
 * Identifies an already loaded update reversal and builds a text key from its number, year, date
 * and legal act code.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoAtualizacaoCreditoCargaExistenteDTO {

	private Long idTceAtualizaMoneCredEst;
	private Long nrAtualizacao;
	private Long nrAnoAtualizacao;
	private Long cdControleLeiAto;
	private LocalDate dtEstorno;
	
	/**
	 * A null dtEstorno throws NullPointerException, while null Long fields are written as the text
	 * null.
	 */
	public String getChave() {
		return String.format("%d-%d-%s-%d", nrAtualizacao, nrAnoAtualizacao, dtEstorno.toString(), cdControleLeiAto);
	}
}
