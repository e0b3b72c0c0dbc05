/*
 * Plain mutable carrier of thirteen nullable fields; Lombok generates getters, setters, toString,
 * and equals/hashCode comparing every field.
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
public class InscricaoDividaAtivaDTO {
  private Long idPessoa;
  private Long nrDivida;
  private Long nrAnoDivida;
  private Long idTipoOperacaoCredito;
  private Long nrCredito;
  private Long nrAnoCredito;
  private Long idTipoNaturezaCredito;
  private Long idTipoCredito;
  private Long nrAnoBase;
  private Long cdControleLeiAto;
  private LocalDate dtInscricao;
  /**
   * Equality uses BigDecimal.equals, which is scale-sensitive, so 10.0 and 10.00 make otherwise
   * identical instances unequal.
   */
  private BigDecimal vlInscricao;
  private Long nrAnoInscricao;
}
