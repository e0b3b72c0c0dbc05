/*
 * Plain data holder for a balance record's ids, numeric codes with their descriptions, dates and
 * amount; Lombok @Data generates getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ImplantacaoSaldoContabilidadeDTO {
  private Long idDebitoParcelaReceita;
  private Long situacaoLegal;
  private String situacaoLegalDescricao;
  private Long situacaoDebito;
  /**
   * Starts at zero rather than null, so it reads as zero until a setter replaces it.
   */
  private BigDecimal valor = BigDecimal.ZERO;
  private LocalDate dataLancamento;
  private LocalDate dataSituacao;
  private LocalDate dataDividaAtiva;
  private Long classificacaoReceita;
  private String classificacaoReceitaDescricao;
  private Boolean tributavel;
  private String receita;
}
