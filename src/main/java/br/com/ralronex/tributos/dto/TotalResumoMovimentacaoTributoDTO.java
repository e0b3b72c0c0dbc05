/*
 * Serializable holder for a single BigDecimal valorTotal, with Lombok accessors plus an empty
 * constructor and an all-arguments constructor.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TotalResumoMovimentacaoTributoDTO implements Serializable {

    private BigDecimal valorTotal;
}
