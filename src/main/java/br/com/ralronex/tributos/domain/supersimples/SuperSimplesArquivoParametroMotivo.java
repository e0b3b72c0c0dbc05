/*
 * Stores one impediment reason and its legal basis, linked to a parameter set through the
 * idarquivoparametro join column that this side owns. The id is assigned by the caller. Equality
 * and toString use only the id.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id") @Entity
@Table(name = "tribsupersimplesarqparammotivo")
public class SuperSimplesArquivoParametroMotivo implements EloEntity<Long> {

  @Id
  private Long id;

  /**
   * Loaded lazily and hidden from JSON, so serializing a reason neither loads the parent nor
   * recurses back into the parent's own reason list.
   */
  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "idarquivoparametro")
  private SuperSimplesArquivoParametro arquivoParametro;

  @NotNull
  @Size(max = 100, message = "Motivo do Impedimento deve ter no m\u00e1ximo 100 caracteres.")
  @Caption("Motivo do Impedimento")
  @Column(length = 100)
  private String motivoImpedimento;

  /**
   * Both texts are required: 100 characters at most for the reason and 150 for its legal basis.
   */
  @NotNull
  @Size(max = 150, message = "Fundamenta\u00e7\u00e3o legal deve ter no m\u00e1ximo 150 caracteres.")
  @Column(length = 150)
  @Caption("Fundamenta\u00e7\u00e3o legal")
  private String fundamentoLegal;
}
