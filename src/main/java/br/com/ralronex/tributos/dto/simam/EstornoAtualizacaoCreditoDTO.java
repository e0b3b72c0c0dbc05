/*
 * Carries one reversal of a monetary update for a person, holding its numbers, legal act code,
 * date, amount and reason.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoAtualizacaoCreditoDTO {
	private Long idPessoa;
	private Long nrEstorno;
	private  Long nrAnoEstorno;
	private  Long nrAtualizacao;
	private  Long nrAnoAtualizacao;
	private  Long cdControleLeiAto;
	private  LocalDate dtEstorno;
	private  BigDecimal vlEstorno;
	private  String dsMotivo;
}
