/*
 * Holds one payment total, which the static factory of stores exactly as given.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PagamentoTotalizadoresDTO {

  private BigDecimal valorTotal;

  public static PagamentoTotalizadoresDTO of(BigDecimal valorTotal){
    PagamentoTotalizadoresDTO dto = new PagamentoTotalizadoresDTO();
    dto.setValorTotal(valorTotal);
    return dto;
  }
}
