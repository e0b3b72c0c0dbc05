/*
 * JPA entity for an answer tied to a frontage segment of a snapshot, built on the shared Resposta
 * fields. Equality includes the inherited fields.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Entity(name = "respostasegmentomemoria")
public class RespostaSegmentoMemoria extends Resposta {

  @JsonIgnore
  @MetaModelIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumns({ 
	  // The segment is found by two columns: referencia matches the segment's idkey and
	  // idMemoriaCadastro matches the snapshot, and both are required.
	  @JoinColumn(name = "referencia", referencedColumnName = "idkey", nullable = false),
	  @JoinColumn(name = "idMemoriaCadastro", referencedColumnName = "idMemoriaCadastro", nullable = false) 
  })
  @NotNull
  private ImobiliarioSegmentoMemoria segmento;

  /**
   * Replaces this answer's field, segment, value and option with those of the given answer by
   * calling the setters. Any other Resposta fields stay as they were.
   */
  public void merge(RespostaSegmentoMemoria respostaSegmento) {
	  setCampo(respostaSegmento.getCampo());
	  setSegmento(respostaSegmento.getSegmento());
	  setValor(respostaSegmento.getValor());
	  setAlternativa(respostaSegmento.getAlternativa());
  }
}
