/*
 * Data holder for one installment of a payment plan: cpfCnpj, installment number, amount, due date
 * and status text. Lombok generates the accessors and both constructors.
 */
package br.com.ralronex.tributos.dto.integracaoparcelamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParcelamentoParcelaDTO {

  private String cpfCnpj;
  private Long numeroParcela;
  private BigDecimal valorParcela;
  private LocalDate dataVencimento;
  private String situacao;

}
