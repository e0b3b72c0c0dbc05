/*
 * Lombok's @Data generates accessors, equals, hashCode and toString for these payment-form and
 * revenue keys and four zero-defaulted discount amounts.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class GuiaFormaPagamentoReceitaDTO {

  private Long entidade;
  private Long exercicio;
  private Long guiaRecolhimento;
  private Long formaPagamento;
  private String receita;
  private BigDecimal desconto = BigDecimal.ZERO;
  private BigDecimal descontoJuros = BigDecimal.ZERO;
  private BigDecimal descontoMulta = BigDecimal.ZERO;
  private BigDecimal descontoCorrecao = BigDecimal.ZERO;

  /**
   * True when any one of the four amounts is strictly above zero; zero or negative amounts all
   * count as no discount.
   */
  public Boolean possuiDesconto() {
    return (desconto.compareTo(BigDecimal.ZERO) > 0 ||
            descontoCorrecao.compareTo(BigDecimal.ZERO) > 0 ||
            descontoJuros.compareTo(BigDecimal.ZERO) > 0 ||
            descontoMulta.compareTo(BigDecimal.ZERO) > 0);
  }
}
