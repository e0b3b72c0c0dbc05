/*
 * JPA entity adding to the shared Resposta fields an answer tied to one LogradouroTestada.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Entity(name = "respostalogradouromemoria")
public class RespostaLogradouroMemoria extends Resposta {

  /**
   * The required, lazily loaded link uses column referencia and is kept out of JSON output and the
   * metamodel.
   */
  @JsonIgnore
  @MetaModelIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "referencia", nullable = false)
  @NotNull
  private LogradouroTestada logradouroTestada;

}
