/*
 * Answer entity stored in respostaavulso that ties a Resposta to a CadastroGeral through the
 * referencia column. It is audited with Envers, with inherited fields included through
 * AuditOverride.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CadastroGeral;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.AuditOverride;
import org.hibernate.envers.Audited;

/**
 * Equality combines Resposta's id check with cadastroGeral.
 */
@Data
@Entity(name = "respostaavulso")
@EqualsAndHashCode(callSuper = true)
@Audited
@AuditOverride(forClass = Resposta.class)
@NoArgsConstructor
public class RespostaAvulso extends Resposta {

  @JsonIgnore
  @MetaModelIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "referencia", nullable = false)
  @NotNull
  private CadastroGeral cadastroGeral;

  /**
   * Copies every field except id from the other answer, so this instance keeps its identity and
   * row.
   */
  public void merge(RespostaAvulso respostaAvulso) {
    this.setCampo(respostaAvulso.getCampo());
    this.setCadastroGeral(respostaAvulso.getCadastroGeral());
    this.setValor(respostaAvulso.getValor());
    this.setAlternativa(respostaAvulso.getAlternativa());
  }

}
