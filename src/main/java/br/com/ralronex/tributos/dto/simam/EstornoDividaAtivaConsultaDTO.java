/*
 * Carries one debt-reversal row with amount, date and reason; Lombok generates accessors, equals,
 * hashCode, toString and a no-argument constructor.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class EstornoDividaAtivaConsultaDTO {

    private Long nrDivida;
    private Long nrAnoDivida;
    private Long idAto;
    private LocalDate dtEstorno;
    private String dsMotivo;
    private Long idDebitoParcelaReceita;
    private BigDecimal vlEstorno;

}
