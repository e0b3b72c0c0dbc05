/*
 * Carries one exemption applied to a tax debit, with Lombok generating accessors and constructors.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import static java.math.BigDecimal.ZERO;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DebitoTributoIsencaoConsultaDTO {

    private Long idDebitoTributoIsencao;
    private Long idDebitoTributo;
    private String tributo;
    private Long isencao;
    private String descricaoIsencao;
    /**
     * Zero holds only via the no-args constructor; the all-args constructor replaces it with its
     * argument.
     */
    private BigDecimal valorIsencao = ZERO;

}
