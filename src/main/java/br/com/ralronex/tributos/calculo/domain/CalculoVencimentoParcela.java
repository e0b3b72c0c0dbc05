/*
 * Records the due date of one installment of a debt produced by a calculation. Changes are audited
 * by Envers into tribcalcvencimentoparcela_aud. The calculation and the debt are linked without
 * auditing their own history. Equality, hash code and toString use only the id, so printing a row
 * never touches its relations.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Divida;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Audited
@AuditTable(value = "tribcalcvencimentoparcela_aud")
@Table(name = "tribcalculovencimentoparcela")
@Entity
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoVencimentoParcela implements EloEntity<Long> {

  @Id
  @EloSequence(sequenceName = "s05calculovencimentoparcela")
  private Long id;

  @JsonIgnore
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @ManyToOne
  @JoinColumn(name = "idcalculo")
  private Calculo calculo;

  /**
   * Audit rows keep just the reference to the debt, not a revision of the debt itself.
   */
  @NotNull
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @ManyToOne
  @JoinColumn(name = "iddivida")
  private Divida divida;

  @NotNull
  private Long parcela;

  @NotNull
  private LocalDate dataVencimento;

  /**
   * Stored as text through BooleanToStringConverter; new rows start active.
   */
  @NotNull
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean ativo = Boolean.TRUE;
}
