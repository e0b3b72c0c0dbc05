/*
 * Embeddable composite key of three Long parts, each marked NotNull. Lombok @Data gives equals and
 * hashCode over all three, which is what composite key lookups rely on. A hand-written builder
 * collects the parts in any order, and build() copies them through setters. A part left unset
 * stays null and is only rejected later by validation.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@Embeddable
public class CadastroGeralObservacaoId implements Serializable {

  @NotNull
  private Long tipoCadastro;

  @NotNull
  private Long cadastroGeral;

  @NotNull(message = "Sequência é obrigatória para a Observação")
  @Caption(value = "Sequência")
  private Long sequencia;

  /**
   * Each call returns a new, empty builder.
   */
  public static CadastroGeralObservacaoIdBuilder builder() {
    return new CadastroGeralObservacaoIdBuilder();
  }

  public static final class CadastroGeralObservacaoIdBuilder {

    private Long cadastroGeral;
    private Long tipoCadastro;
    private Long sequencia;

    /**
     * Private, so builder() is the only way to get one.
     */
    private CadastroGeralObservacaoIdBuilder() {
    }

    public CadastroGeralObservacaoIdBuilder cadastroGeral(Long cadastroGeral) {
      this.cadastroGeral = cadastroGeral;
      return this;
    }

    public CadastroGeralObservacaoIdBuilder tipoCadastro(Long tipoCadastro) {
      this.tipoCadastro = tipoCadastro;
      return this;
    }

    public CadastroGeralObservacaoIdBuilder sequencia(Long sequencia) {
      this.sequencia = sequencia;
      return this;
    }

    /**
     * Each call creates a new id from the builder's current values, so one builder can produce
     * several ids and later setter calls do not alter ids already built.
     */
    public CadastroGeralObservacaoId build() {
      CadastroGeralObservacaoId cadastroGeralObservacaoId = new CadastroGeralObservacaoId();
      cadastroGeralObservacaoId.setCadastroGeral(cadastroGeral);
      cadastroGeralObservacaoId.setTipoCadastro(tipoCadastro);
      cadastroGeralObservacaoId.setSequencia(sequencia);
      return cadastroGeralObservacaoId;
    }
  }
}
