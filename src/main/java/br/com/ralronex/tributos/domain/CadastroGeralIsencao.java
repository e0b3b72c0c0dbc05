/*
 * JPA entity, audited by Envers, that links a CadastroGeral record to an Isencao and stores the
 * year range, the process number, the reason and four reduction amounts for that link. Lombok
 * generates the accessors, and equality and hashing use only id. A transient change flag and an
 * activity check are derived from the fields and never stored.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBCADASTROGERALISENCAO")
@Audited
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "isencao"})
@NoArgsConstructor
public class CadastroGeralIsencao implements EloEntity<Long>, Serializable {

  // Primary key in column idkey, whose value is tied to the sequence named in the annotation; it
  // is the only property used by equals, hashCode and toString's identity part.
  @Id
  @Column(name = "idkey")
  @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBCADASTROGERALISENCAO_ID")
  private Long id;

  // Owning parent. The join column is not nullable and not updatable, so the parent must be set
  // before the first insert and a later change of parent is never written. It is read lazily, and
  // JSON accepts it on input but never writes it out.
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", updatable = false, nullable = false)
  @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
  @MetaModelIgnore
  private CadastroGeral cadastroGeral;

  // Exemption catalogue entry, fetched eagerly (the ManyToOne default). Envers records the
  // reference in each revision but does not version Isencao itself, so an old revision resolves to
  // the current Isencao row.
  @ManyToOne
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @Caption(value = "Isenção")
  @DiffRevisionIgnoreProperties({
      "id", "isentoImposto", "isentoTaxa", "isentoContribuicao", "isentoReceitaNaoTributaria",
      "contabiliza", "contabilizaTaxa", "contabilizaContribuicao", "contabilizaReceitaNaoTributaria",
      "reducaoImposto", "reducaoTaxa", "reducaoContribuicao", "reducaoReceitaNaoTributaria",
      "valorReducaoImposto", "valorReducaoTaxa", "valorReducaoContribuicao", "valorReducaoReceitaNaoTributaria",
      "motivoDeducao", "novo", "inativo",
      "ato", "tipoDeducao", "geraAlvara",
      "aprovacaoIsencaoRemissaoTaxa", "aprovacaoIsencaoRemissaoAlvara",
      "aprovacaoIsencaoRemissaoIss", "aprovacaoIsencaoRemissaoHabite"
  })
  private Isencao isencao;

  @Caption(value = "Ano da Isenção")
  private Long anoIsencao;

  @Caption(value = "Fim da Isenção")
  private Long fimIsencao;

  @Caption(value = "Exercício do Processo da Isenção")
  private Long exercicioProcessoIsencao;

  @Caption(value = "Número do Processo da Isenção")
  private Long processoIsencao;

  // Bean Validation rejects a reason longer than 40 characters.
  @Length(max = 40)
  @Caption(value = "Motivo Isenção")
  private String motivoIsencao;

  // All four reduction amounts start at zero, so a new instance holds no null here until a setter
  // passes one.
  @Caption(value = "Valor da redução de Imposto")
  private BigDecimal valorReducaoImposto = BigDecimal.ZERO;

  @Caption(value = "Valor da redução de Taxa")
  private BigDecimal valorReducaoTaxa = BigDecimal.ZERO;

  @Caption(value = "Valor da redução de Contribuição")
  private BigDecimal valorReducaoContribuicao = BigDecimal.ZERO;

  @Caption(value = "Valor da redução de Receitas Não Tributáveis")
  private BigDecimal valorReducaoRnt = BigDecimal.ZERO;

  // Neither persisted nor audited. Because the field initializer runs on every instantiation, each
  // loaded entity starts with FALSE.
  @Transient
  private Boolean changed = Boolean.FALSE;

  // Null-safe: a flag set to null reads as false, the same as FALSE.
  public Boolean wasChanged() {
    return Boolean.TRUE.equals(changed);
  }

  // Kept out of JSON. An inactive value of null or FALSE counts as active. It throws
  // NullPointerException when isencao is null.
  @JsonIgnore
  public Boolean isAtiva() {
    return !Boolean.TRUE.equals(isencao.getInativo());
  }
}
