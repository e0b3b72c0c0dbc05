/*
 * JPA entity, audited by Envers, that ties a matricula string to one CadastroGeral record through
 * a two-column key. merge overwrites this instance's data with another's and keeps its id; copy
 * builds a new instance with every property except id.
 */
package br.com.ralronex.tributos.domain.sanepar;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CadastroGeral;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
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
import org.springframework.beans.BeanUtils;

@Entity
@Table(name = "TRIBCADASTROVINCULOSANEPAR")
@Getter
@Setter
@ToString(exclude = "cadastroGeral")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Audited
@AuditTable("TRIBCADASTROVINCULOSANEPAR_AUD")
public class SaneparMatricula implements EloEntity<Long> {
  
  @Id
  @EloSequence(applyOnMerge = true, sequenceName = "s05CadastroVinculoSanepar")
  private Long id;
  
  @NotNull
  @Caption("Matr\u00edcula")
  private String matricula;
  
  /**
   * Both join columns must match CadastroGeral's composite key; the lazy reference is left out of
   * JSON and toString, so printing does not load it.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @Caption("Cadastro geral")
  @JsonIgnore
  @MetaModelIgnore
  @JoinColumns({
      @JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro"),
      @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral")
  })
  private CadastroGeral cadastroGeral;
  
  /**
   * Stored through a string converter; new instances start as FALSE, not null.
   */
  @Convert(converter = BooleanToStringConverter.class)
  @Caption("Principal")
  private Boolean principal = Boolean.FALSE;
  
  /**
   * Every field but id is overwritten, including with nulls, so the managed row keeps its
   * identity; a null argument throws.
   */
  public void merge(SaneparMatricula novaSaneparMatricula) {
    matricula = novaSaneparMatricula.getMatricula();
    cadastroGeral = novaSaneparMatricula.getCadastroGeral();
    principal = novaSaneparMatricula.getPrincipal();
  }
  
  public SaneparMatricula copy() {
    SaneparMatricula saneparMatricula = new SaneparMatricula();
    // A shallow copy that shares the same cadastroGeral reference. Because id is skipped and
    // equality uses only id, unsaved copies compare equal to each other.
    BeanUtils.copyProperties(this, saneparMatricula, "id");
    return saneparMatricula;
  }
}
