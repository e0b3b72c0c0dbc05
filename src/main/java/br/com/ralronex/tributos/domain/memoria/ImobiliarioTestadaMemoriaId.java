/*
 * Composite key, embedded into an entity, made of three Long values and a lazily loaded testada
 * reference joined on idlogradourotestada.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.tributos.domain.LogradouroTestada;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Embeddable
@Data
public class ImobiliarioTestadaMemoriaId implements Serializable {

  private Long idMemoriaCadastro;
  
  private Long tipoCadastro;
  
  private Long cadastroGeral;

  /**
   * Part of the key, written on insert but not updatable, and kept out of JSON.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "idlogradourotestada", referencedColumnName = "idlogradourotestada", updatable = false)
  @JsonIgnore
  private LogradouroTestada logradouroTestada;

}
