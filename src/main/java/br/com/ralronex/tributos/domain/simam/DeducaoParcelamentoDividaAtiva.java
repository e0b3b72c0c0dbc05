/*
 * JPA entity for table tceDeducaoParcDA that stores a debt-register deduction amount under a
 * composite embedded key. It exposes the key through the EloEntity accessors and is typed as a
 * TipoDeducaoDividaAtiva.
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
@Table(name = "tceDeducaoParcDA")
public class DeducaoParcelamentoDividaAtiva implements EloEntity<DeducaoParcelamentoDividaAtivaId>, TipoDeducaoDividaAtiva {

  /**
   * Equality and hash code rest on this key alone, so two instances with the same key are equal
   * even when valor differs.
   */
  @EmbeddedId
  private DeducaoParcelamentoDividaAtivaId id;
  private BigDecimal valor;

  @Override
  public DeducaoParcelamentoDividaAtivaId getId() {
    return id;
  }

  @Override
  public void setId(DeducaoParcelamentoDividaAtivaId idIn) {
    this.id = idIn;
  }
}
