/*
 * Plain data holder of identifying keys and amounts; Lombok @Data generates getters, setters,
 * equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImplantacaoSaldoDebitoParcelaDTO {
  private Long tipoCadastro;
  private Long cadastroGeral;
  private Long exercicio;
  private Long divida;
  private Long subDivida;
  private Long parcela;
  private String tributo;
  /**
   * Both amounts stay null until set, unlike valor in the accounting DTO.
   */
  private BigDecimal valorOriginal;
  private BigDecimal valorCorrecao;
  private Long idDebito;
}
