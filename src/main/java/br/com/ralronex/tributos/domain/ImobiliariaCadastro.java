/*
 * JPA entity linking an Imobiliaria to a CadastroGeral, with the date the link began and an
 * optional end date. Its id comes from a database sequence, and equality and text output use only
 * that id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Keeping toString to the id means printing the entity does not touch its lazy associations.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBIMOBILIARIACADASTROGERAL")
public class ImobiliariaCadastro implements EloEntity<Long>, Serializable {

  @Id
  @Column(name = "id")
  @EloSequence(sequenceName = "SEQ_IMOBILIARIA_CADASTRO")
  private Long id;

  /**
   * Joined through the imobiliaria column rather than a primary key, and left out of JSON and the
   * metamodel.
   */
  @NotNull
  @JsonIgnore
  @MetaModelIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "imobiliaria", referencedColumnName = "imobiliaria")
  private Imobiliaria imobiliaria;

  @NotNull
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "tribcadastrogeral_idkey", referencedColumnName = "idkey", updatable = false, insertable = true)
  private CadastroGeral cadastroGeral;

  @NotNull
  private LocalDate dataInclusaoVinculo;

  private LocalDate dataExclusaoVinculo;
}
