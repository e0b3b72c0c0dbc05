/*
 * Holds one BigDecimal total, with Lombok generating the accessors and the all-arguments
 * constructor.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class TotalResumoMovimentacaoTributoDTO implements Serializable {
    public TotalResumoMovimentacaoTributoDTO() {}
    private BigDecimal valorTotal;
}
