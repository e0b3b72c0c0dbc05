package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Unit and total values of a valuation report (laudo).
 */
@Data
@NoArgsConstructor
public class ValoresLaudoDTO {

    private BigDecimal valorTotal;

    private BigDecimal valorUnitario;

}
