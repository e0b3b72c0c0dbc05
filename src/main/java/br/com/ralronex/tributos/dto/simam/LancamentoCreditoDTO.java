/*
 * Mutable carrier whose date and amount default to the creation day and zero, with month and year
 * derived from that date on demand.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class LancamentoCreditoDTO {
  private Long idPessoa;
  private Long nrCredito;
  private Long nrAnoCredito;
  private Long idTipoNaturezaCredito;
  private Long idTipoCredito;
  private Long idTipoOperacaoCredito;
  private LocalDate dtLancamento = LocalDate.now();
  private BigDecimal vlLancamento = BigDecimal.ZERO;
  private Long cdControleLeiAto;

  /**
   * Computed from dtLancamento on each call, so a March date yields 3; a null date throws
   * NullPointerException.
   */
  public Long getNrMesBase() {
    return (long) this.dtLancamento.getMonthValue();
  }

  /**
   * Not a field, so equals, hashCode and toString ignore it.
   */
  public Long getNrAnoBase() {
    return (long) this.dtLancamento.getYear();
  }
}
