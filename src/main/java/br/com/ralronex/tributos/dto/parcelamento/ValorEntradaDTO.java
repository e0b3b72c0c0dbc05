/*
 * Pairs an amount, defaulting to zero, with an installment number.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ValorEntradaDTO {

    private BigDecimal valorEntrada = BigDecimal.ZERO;

    private Long numeroParcela;
}
