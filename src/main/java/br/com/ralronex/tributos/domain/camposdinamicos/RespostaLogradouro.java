/*
 * Answer entity stored in respostalogradouro that ties a Resposta to a LogradouroTestada through
 * the referencia column. Unlike RespostaAvulso, the class carries no Envers annotation.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.LogradouroTestada;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality combines Resposta's id check with logradouroTestada.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity(name = "respostalogradouro")
@NoArgsConstructor
public class RespostaLogradouro extends Resposta {

  @JsonIgnore
  @MetaModelIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "referencia", nullable = false)
  @NotNull
  private LogradouroTestada logradouroTestada;

  /**
   * Copies campo, logradouroTestada, valor and alternativa from the other answer while keeping
   * this id, so an existing row takes the new values.
   */
  public void merge(RespostaLogradouro respostaLogradouro) {
    this.setCampo(respostaLogradouro.getCampo());
    this.setLogradouroTestada(respostaLogradouro.getLogradouroTestada());
    this.setValor(respostaLogradouro.getValor());
    this.setAlternativa(respostaLogradouro.getAlternativa());
  }
}
