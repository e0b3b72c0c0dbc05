/*
 * Composite key of a mirror row: the origin line's entidade, exercicio, guiarecolhimento and
 * receita plus the destination's guiarecolhimentodestino and receitadestino. Equality and hashing
 * use all six fields. The builder sets values directly on a single instance and build hands back
 * that same instance.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Embeddable
public class DividaTributoEspelhoId implements Serializable {

  /**
   * There is no separate destination entidade or exercicio, so a mirror can only link lines within
   * the origin's entidade and exercicio.
   */
  private Long entidade;

  private Long exercicio;

  @Column(name = "guiarecolhimento")
  private Long dividaOrigem;

  @Column(name = "receita")
  private String tributoOrigem;

  @Column(name = "guiarecolhimentodestino")
  private Long dividaDestino;

  @Column(name = "receitadestino")
  private String tributoDestino;

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Each builder method mutates this object, so values set after build still change a key
     * already returned.
     */
    private DividaTributoEspelhoId dividaTributoEspelhoId;

    private Builder() {
      dividaTributoEspelhoId = new DividaTributoEspelhoId();
    }

    public Builder entidade(Long entidade) {
      dividaTributoEspelhoId.setEntidade(entidade);
      return this;
    }

    public Builder exercicio(Long exercicio) {
      dividaTributoEspelhoId.setExercicio(exercicio);
      return this;
    }

    public Builder dividaOrigem(Long dividaOrigem) {
      dividaTributoEspelhoId.setDividaOrigem(dividaOrigem);
      return this;
    }

    public Builder tributoOrigem(String tributoOrigem) {
      dividaTributoEspelhoId.setTributoOrigem(tributoOrigem);
      return this;
    }

    public Builder dividaDestino(Long dividaDestino) {
      dividaTributoEspelhoId.setDividaDestino(dividaDestino);
      return this;
    }

    public Builder tributoDestino(String tributoDestino) {
      dividaTributoEspelhoId.setTributoDestino(tributoDestino);
      return this;
    }

    /**
     * Returns the same object on every call, without copying.
     */
    public DividaTributoEspelhoId build() {
      return dividaTributoEspelhoId;
    }
  }
}
