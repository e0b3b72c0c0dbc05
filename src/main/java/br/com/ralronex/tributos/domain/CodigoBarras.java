/*
 * JPA entity for the tribcodigobarras table that holds a bar code layout's descriptive fields.
 * Lombok generates its accessors, and equality and hash code depend on id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "tribcodigobarras")
@Data
@EqualsAndHashCode(of = "id")
public class CodigoBarras implements EloEntity<Long>, Serializable {

  /**
   * The key is stored in column codigobarra rather than id, and the EloSequence annotation names
   * S_TRIBCODIGOBARRAS_ID for it.
   */
  @Id
  @EloSequence(sequenceName = "S_TRIBCODIGOBARRAS_ID")
  @Column(name = "codigobarra")
  private Long id;

  private String descricao;
  private Long tipoCodigoBarras;
  private String segmento;
  private String moeda;
  private String especieTitulo;
  private String carteiraDestino;
  private String carteiraOrigem;
  private String carteiraVariacao;

}
