/*
 * Shared base for answers to dynamic fields. As a mapped superclass it has no table; each subclass
 * is an answer entity that adds its own reference column. An answer points at a Campo and carries
 * free text in valor, a chosen Alternativa, or both. copyTo moves these shared values onto a
 * subclass instance.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Data
@MappedSuperclass
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "campo"})
public class Resposta implements EloEntity<Long>, Serializable {
  
  // The sequence name is computed per entity by the sequenceRespostaService expression rather than
  // fixed.
  @Id
  @EloSequence(sequenceNameFactory = "#{sequenceRespostaService.getExpression(#entity)}",
                applyOnMerge = true)
  private Long id;
  
  // NOT_AUDITED lets answer revisions reference Campo without Campo itself being audited.
  @ManyToOne
  @JoinColumn(name = "idcampo")
  @NotNull
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @Caption("Campo")
  @DiffRevisionIgnoreProperties({"id", "ordem", "codigo", "tipo", "obrigatorio",
                                 "armazenaResultadoCalculo", "validacoes", "alternativas"})
  private Campo campo;
  
  @Caption("Valor")
  private String valor;
  
  @ManyToOne
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @JoinColumn(name = "idalternativa")
  @Caption("Alternativa")
  @DiffRevisionIgnoreProperties({"id"})
  private Alternativa alternativa;

  // Copies id, campo, valor and alternativa onto the given instance and returns it. Subclass
  // references such as cadastroGeral stay unset and must be filled before saving.
  public <T extends Resposta> T copyTo(T respostaChild) {
      respostaChild.setId(getId());
      respostaChild.setCampo(getCampo());
      respostaChild.setValor(getValor());
      respostaChild.setAlternativa(getAlternativa());
      return respostaChild;
  }

}
