/*
 * Holds one selectable option of a Campo: a required description and code, an optional numeric
 * value, and a read-only link back to the owning Campo. That Campo's alternativas list is what
 * writes the IDCAMPO column.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hash use only id, so two instances with matching ids are equal.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "descricao"})
@Entity(name = "alternativa")
public class Alternativa implements EloEntity<Long>, Serializable {

  @Id
  @EloSequence(sequenceName = "S_ALTERNATIVA_ID", applyOnMerge = true)
  private Long id;

  @NotEmpty
  private String descricao;

  @NotNull
  private Long codigo;

  private BigDecimal valor;

  // Read-only view of IDCAMPO, which Campo.alternativas fills. It is hidden from JSON so that
  // serializing a Campo does not recurse through its options.
  @MetaModelIgnore
  @JsonIgnore
  @ManyToOne
  @JoinColumn(name = "IDCAMPO", insertable = false, updatable = false)
  private Campo campo;

}
