/*
 * Composite key of a guide line (DividaTributo): entidade, exercicio, the receita code and the
 * guiarecolhimento number. Equality, hashing and toString use all four fields. The builder keeps
 * its values in its own fields and creates a new key on each build, so keys already built are
 * unaffected by later setter calls.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
@NoArgsConstructor
public class DividaTributoPK implements Serializable {

  private Long entidade;

  private Long exercicio;

  /**
   * The receita code is text, unlike the other three numeric parts.
   */
  @Column(name = "receita")
  private String tributo;

  @Column(name = "guiarecolhimento")
  private Long divida;

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private Long entidade;
    private Long exercicio;
    private String tributo;
    private Long divida;

    private Builder() {
    }


    public Builder entidade(Long entidade) {
      this.entidade = entidade;
      return this;
    }

    public Builder exercicio(Long exercicio) {
      this.exercicio = exercicio;
      return this;
    }

    public Builder tributo(String tributo) {
      this.tributo = tributo;
      return this;
    }

    public Builder divida(Long divida) {
      this.divida = divida;
      return this;
    }

    /**
     * Fields never passed to the builder stay null in the resulting key.
     */
    public DividaTributoPK build() {
      DividaTributoPK dividaTributoPK = new DividaTributoPK();
      dividaTributoPK.setEntidade(entidade);
      dividaTributoPK.setExercicio(exercicio);
      dividaTributoPK.setTributo(tributo);
      dividaTributoPK.setDivida(divida);
      return dividaTributoPK;
    }
  }
}
