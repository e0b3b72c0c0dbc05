/*
 * Mutable Lombok data holder for one detail record, usable as a DetalheRegistroSimAm; Lombok
 * generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class DescricaoRegistroErroDTO implements DetalheRegistroSimAm {
  private Long pagamento;
  private Long exercicioPagamento;
  private Long tipoCadastro;
  private Long cadastroGeral;
  private Long exercicioDivida;
  private Long divida;
  private Long subDivida;
  private Long parcela;
  private String tributo;
  private BigDecimal valor;
  private Long idPagamentoCredito;
}
