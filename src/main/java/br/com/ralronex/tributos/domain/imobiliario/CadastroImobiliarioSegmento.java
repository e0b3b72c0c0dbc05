/*
 * Models one audited segment of a cadastro: its tipo de segmento, areas, principal flag, situação,
 * boletim answers and demolitions. merge takes the editable state from another instance and
 * reconciles both child lists by id through ListUtils.merge, refilling the lists in place. copy
 * builds an unsaved duplicate whose copied children point back to it. Two flags are derived, one
 * from the situação and one from the area and the demolitions.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.DynamicValidation;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.util.ListUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.springframework.beans.BeanUtils;

@Entity
@Table(name = "TRIBIMOBILIARIOSEGMENTO")
@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Audited
public class CadastroImobiliarioSegmento implements EloEntity<Long> {

  @Id
  @Column(name = "idkey")
  @EloSequence(sequenceName = "S_TRIBIMOBILIARIOSEGMENTO_ID", applyOnMerge = true)
  private Long id;

  @NotNull
  @Caption("Sequ\u00eancia")
  private Long sequencia;

  /**
   * This is the only writable mapping of the TIPOSEGMENTO column, so change the type here; the
   * tipoSegmento relation is read-only.
   */
  @DynamicValidation(label = "Tipo de Segmento")
  @Column(name = "tiposegmento")
  @DiffRevisionIgnore
  private Long idTipoSegmento;

  /**
   * The relation is neither inserted nor updated, so assigning it writes nothing; it shows
   * idTipoSegmento's type once the row is reloaded.
   */
  @ManyToOne
  @JoinColumn(name = "TIPOSEGMENTO", referencedColumnName = "TIPOSEGMENTO", updatable = false, insertable = false)
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @Caption("Tipo de Segmento")
  @DiffRevisionIgnoreProperties({"utilizacao", "classificacaoEdificacao", "classificacaoUso"})
  private TipoSegmento tipoSegmento;

  @Min(0)
  @Column(precision = 15, scale = 4)
  private BigDecimal areaConstruida = BigDecimal.ZERO;

  @Convert(converter = BooleanToStringConverter.class)
  @Caption("Principal")
  private Boolean principal = Boolean.FALSE;

  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @ManyToOne
  @JoinColumn(name = "idsituacaosegmento", referencedColumnName = "idsituacaosegmento")
  @DiffRevisionIgnoreProperties({"lancaImposto", "situacaoRegular", "permiteDemolicao", "desativada"})
  @Caption("Situa\u00e7\u00e3o")
  private SituacaoSegmentoImob situacaoSegmento;

  @Caption("\u00c1rea Coberta")
  private BigDecimal areaCoberta = BigDecimal.ZERO;

  @Caption("\u00c1rea Descoberta")
  private BigDecimal areaDescoberta = BigDecimal.ZERO;

  @EloSequence(sequenceName = "S05IDSEGMENTOIMOBILIARIO")
  @DiffRevisionIgnore
  private Long idSegmentoImobiliario;

  /**
   * There is no orphanRemoval: dropping an answer from this list neither deletes its row nor
   * clears RespostaSegmento.segmento, the field that owns the link.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "segmento")
  @Caption("Boletim Segmento")
  private final List<RespostaSegmento> respostasSegmento = new ArrayList<>();

  /**
   * With orphanRemoval, any demolition that a merge or a removal leaves out of this list is
   * deleted on flush.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "segmento", orphanRemoval = true, fetch = FetchType.LAZY)
  @Caption("Segmento Demoli\u00e7\u00e3o")
  private final List<CadastroImobiliarioSegmentoDemolicao> demolicoes = new ArrayList<>();

  /**
   * Required by validation but kept out of Envers revisions, as cadastroGeral is too.
   */
  @NotNull
  @NotAudited
  private TipoCadastro tipoCadastro;

  @NotNull
  @NotAudited
  private Long cadastroGeral;

  /**
   * A row counts as new if it lacks either its id or its sequencia, so a row with id 5 and a null
   * sequencia is still new.
   */
  @Override
  public boolean isNew() {
    return id == null || getSequencia() == null;
  }

  /**
   * Keeps this instance's id, sequencia, idSegmentoImobiliario, tipoCadastro and cadastroGeral.
   * Both tipo fields are copied together so that the writable column and the relation agree.
   */
  public void merge(CadastroImobiliarioSegmento segmento) {
    this.idTipoSegmento = segmento.getIdTipoSegmento();
    this.tipoSegmento = segmento.getTipoSegmento();
    this.principal = segmento.getPrincipal();
    this.areaConstruida = segmento.getAreaConstruida();
    this.areaCoberta = segmento.getAreaCoberta();
    this.areaDescoberta = segmento.getAreaDescoberta();
    this.situacaoSegmento = segmento.getSituacaoSegmento();
    mergeRespostasSegmento(segmento.getRespostasSegmento());
    mergeDemolicoes(segmento.getDemolicoes());
  }

  /**
   * The merge reads the current entries, so it runs before clear; refilling the final list keeps
   * the collection instance that Hibernate tracks.
   */
  public void mergeRespostasSegmento(List<RespostaSegmento> respostas) {
    List<RespostaSegmento> merged = ListUtils.merge(getRespostasSegmento(), respostas, Resposta::getId, RespostaSegmento::merge);
    getRespostasSegmento().clear();
    getRespostasSegmento().addAll(merged);
  }

  public void mergeDemolicoes(List<CadastroImobiliarioSegmentoDemolicao> demolicoes) {
    List<CadastroImobiliarioSegmentoDemolicao> merged = ListUtils.merge(getDemolicoes(), demolicoes, CadastroImobiliarioSegmentoDemolicao::getId, CadastroImobiliarioSegmentoDemolicao::merge);
    getDemolicoes().clear();
    getDemolicoes().addAll(merged);
  }

  /**
   * A segment with id 10 and sequencia 2 copies to id null and sequencia 2, so isNew returns true.
   * The TipoSegmento and situação references are shared with the original, not duplicated.
   */
  public CadastroImobiliarioSegmento copy() {
    return copyIgnoringProperties("id", "cadastroGeral", "respostasSegmento", "demolicoes");
  }

  /**
   * BeanUtils copies only properties that have setters, and the final child lists have none; the
   * children are always duplicated below, whatever ignoreProperties lists.
   */
  public CadastroImobiliarioSegmento copyIgnoringProperties(String... ignoreProperties) {
    final CadastroImobiliarioSegmento segmento = new CadastroImobiliarioSegmento();
    BeanUtils.copyProperties(this, segmento, ignoreProperties);
    respostasSegmento.stream().map(RespostaSegmento::copy).forEach(segmento::addRespostaSegmento);
    demolicoes.stream().map(CadastroImobiliarioSegmentoDemolicao::copy).forEach(segmento::addDemolicao);
    return segmento;
  }

  /**
   * The back-reference is set first because the child's segmento field owns the relation and is
   * what gets persisted.
   */
  private void addRespostaSegmento(RespostaSegmento respostaSegmento) {
    respostaSegmento.setSegmento(this);
    respostasSegmento.add(respostaSegmento);
  }

  private void addDemolicao(CadastroImobiliarioSegmentoDemolicao demolicao) {
    demolicao.setSegmento(this);
    demolicoes.add(demolicao);
  }

  /**
   * Returns FALSE when situacaoSegmento is null or its getLancaImposto returns null; otherwise
   * returns that value.
   */
  @JsonIgnore
  public Boolean lancaImposto() {
    return Optional.ofNullable(getSituacaoSegmento()).map(SituacaoSegmentoImob::getLancaImposto).orElse(Boolean.FALSE);
  }

  /**
   * An areaConstruida of 80.5 with no demolitions gives true; a zero area or any demolition gives
   * false.
   */
  @JsonIgnore
  public boolean semDemolicoes() {
    return areaConstruida.compareTo(BigDecimal.ZERO) > 0 && demolicoes.isEmpty();
  }
}
