/*
 * Groups the same six money amounts as ConsultaDebitoItemDTO, each starting at BigDecimal.ZERO.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public class ConsultaDebitoValoresDTO {

    /**
     * Equality compares all six amounts with BigDecimal.equals, so 1.0 and 1.00 differ.
     */
    BigDecimal valor = BigDecimal.ZERO;
    BigDecimal valorJuros = BigDecimal.ZERO;
    BigDecimal valorMulta = BigDecimal.ZERO;
    BigDecimal valorCorrecao = BigDecimal.ZERO;
    BigDecimal valorLiquido = BigDecimal.ZERO;
    BigDecimal valorHonorario = BigDecimal.ZERO;
}
