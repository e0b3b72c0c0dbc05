/*
 * Composite key of entidade and exercicio; it is Serializable because JPA requires embedded ids to
 * be.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"entidade", "exercicio"})
@Embeddable
public class ArrecadacaoAnualId implements Serializable {

  private Long entidade;
  private Long exercicio;

  // Does the same as the all-args constructor and does not check for null parts.
  public static ArrecadacaoAnualId of(Long entidade, Long exercicio) {
    ArrecadacaoAnualId id = new ArrecadacaoAnualId();
    id.entidade = entidade;
    id.exercicio = exercicio;
    return id;
  }
  
}
