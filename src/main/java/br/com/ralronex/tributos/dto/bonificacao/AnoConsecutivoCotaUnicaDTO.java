/*
 * Lombok-generated data holder pairing a tax year and owner with flags for an owner change and a
 * single-installment payment.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AnoConsecutivoCotaUnicaDTO {
  private Long exercicio;

  private Long pessoaProprietario;

  private Boolean houveMudancaProprietario;

  private Boolean foiPagoCotaUnica;
}
