/*
 * Links an origin CadastroImobiliario, which several links may share, to one englobado
 * CadastroImobiliario, and both joins use the target's tribcadastrogeral_idkey column. Hibernate
 * Envers audits every change to the link, and equality and toString use only the sequence-assigned
 * id.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;

@Table(name = "TRIBIMOBILIARIOENGLOBADO")
@Entity
@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Audited
public class CadastroImobiliarioEnglobado implements EloEntity<Long> {

  @Id
  @Column(name = "idkey")
  @EloSequence(sequenceName = "S_TRIBIMOBILIARIOENGLOBADO_ID", applyOnMerge = true)
  private Long id;
  
  /**
   * Lazy, so the origin loads on first access inside an open session; in JSON output of the
   * origin, its cadastrosEnglobados and cadastroEnglobadoOrigem properties are skipped.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "cadastrogeral_idkey", referencedColumnName = "tribcadastrogeral_idkey")
  @DiffRevisionIgnore
  @JsonIgnoreProperties({"cadastrosEnglobados", "cadastroEnglobadoOrigem"})
  private CadastroImobiliario cadastroOrigem;
  
  /**
   * Also lazy, so reading this field after the session has closed can raise a
   * LazyInitializationException.
   */
  @OneToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "cadastrogeral_englobado_idkey", referencedColumnName = "tribcadastrogeral_idkey")
  @DiffRevisionIgnoreProperties("cadastrosOrigem")
  private CadastroImobiliario cadastroEnglobado;
  

}
