/*
 * Lombok @Data holder: generated equals and hashCode cover all nine fields, and vlEstorno uses
 * BigDecimal.equals, so 1.0 and 1.00 differ.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoDividaAtivaDTO {
	private Long idPessoa;
	private Long nrEstorno;
	private Long nrAnoEstorno;
	private Long nrDeducao;
	private Long nrAnoDeducao;
	private Long cdControleLeiAto;
	private LocalDate dtEstorno;
	private BigDecimal vlEstorno;
	private String dsMotivo;
}
