/*
 * Composite primary key that a JPA entity can embed, mapping six numeric columns by name. Lombok
 * generates accessors, constructors, a builder and equality across every field, so two keys are
 * equal only when all six parts match.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Embeddable
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DeducaoPagamentoReabilitadoId implements Serializable {

  @Column(name = "idtcededucaocredito")
  private Long idTceDeducaoCredito;
  @Column(name = "idpagamentobloqueto")
  private Long idPagamentoBloqueto;
  @Column(name = "iddebitoparcelareceita")
  private Long idDebitoParcelaReceita;
  @Column(name = "entidade")
  private Long entidade;
  @Column(name = "exercicio")
  private Long exercicio;
  @Column(name = "estorno")
  private Long estorno;

  /**
   * Fills five of the six parts from a credit-deduction consultation DTO, with estorno read from
   * getEstornoPagamento. idTceDeducaoCredito stays null, so a complete key needs
   * setIdTceDeducaoCredito called afterwards.
   */
  public static DeducaoPagamentoReabilitadoId from(DeducaoCreditoConsultaDTO consulta) {
    return DeducaoPagamentoReabilitadoId.builder()
            .idPagamentoBloqueto(consulta.getIdPagamentoBloqueto())
            .idDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita())
            .entidade(consulta.getEntidade())
            .exercicio(consulta.getExercicio())
            .estorno(consulta.getEstornoPagamento()).build();
  }
}
