/*
 * JPA entity for table tcededucaoparc that holds a deduction amount under a composite embedded
 * key. It exposes that key through the EloEntity id accessors and is typed as a
 * TipoDeducaoCredito.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tcededucaoparc")
public class DeducaoParcelamento implements EloEntity<DeducaoParcelamentoId>, TipoDeducaoCredito {

  /**
   * Equality and hash code use only this key, so two instances with the same key but different
   * valor compare equal.
   */
  @EmbeddedId
  private DeducaoParcelamentoId id;
  private BigDecimal valor;

  @Override
  public DeducaoParcelamentoId getId() {
    return id;
  }

  @Override
  public void setId(DeducaoParcelamentoId idIn) {
    this.id = idIn;
  }
}
