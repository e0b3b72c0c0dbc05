/*
 * Persists one line of a collection guide (table tribguiarecolhimentoreceita), keyed by the
 * four-part DividaTributoPK and carrying flags such as ordem and permiteDesconto. The parent
 * Divida is mapped onto the key's own columns, and the Tributo is resolved read-only from the same
 * entidade and exercicio plus the receita column. Mirror rows (DividaTributoEspelho) hang off this
 * line and are cascaded with it. Before saving new mirrors, call setDividaTributoEspelhoId so each
 * mirror gets its key and back reference.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.envers.NotAudited;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tribguiarecolhimentoreceita")
public class DividaTributo implements EloEntity<DividaTributoPK>, Serializable {

  /**
   * Only this key takes part in equals, hashCode and toString, so two instances whose id is still
   * null compare equal.
   */
  @EmbeddedId
  @NotAudited
  @ToString.Include
  @EqualsAndHashCode.Include
  private DividaTributoPK id;

  private Long ordem;

  @Column(name = "movimentoeconomico")
  private Boolean movimentoEconomico;

  private Boolean proporcional;

  @Column(name = "taxaexpediente")
  private Boolean taxaExpediente;

  @Column(name = "permitedesconto")
  private Boolean permiteDesconto;

  @Column(name = "receitapadrao")
  private Boolean receitaPadrao;

  @Column(name = "receitasemmovimento")
  private Boolean receitaSemMovimento;

  /**
   * Shares the entidade, exercicio and guiarecolhimento key columns, so the parent comes from the
   * key rather than from extra columns. Jackson drops the parent's tributos on output to avoid
   * looping back here, but still accepts them on input.
   */
  @MapsId("entidade,exercicio,divida")
  @ManyToOne
  @JoinColumns({
      @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
      @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
      @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento")
  })
  @JsonIgnoreProperties(value = "tributos", allowSetters = true)
  @MetaModelIgnore
  private Divida divida;

  /**
   * Every part of this join is read-only (formulas plus insertable/updatable false), so assigning
   * a different tributo never changes the stored receita; that column is written through
   * id.tributo.
   */
  @ManyToOne
  @JoinColumnsOrFormulas({
      @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
      @JoinColumnOrFormula(column = @JoinColumn(name = "receita", referencedColumnName = "receita", insertable = false, updatable = false))
  })
  private Tributo tributo;

  /**
   * The mirror side owns the join, so each element needs dividaOrigem set (done in
   * setDividaTributoEspelhoId). Removing an element from the list deletes its row.
   */
  @OneToMany(mappedBy = "dividaOrigem", cascade = CascadeType.ALL, orphanRemoval = true)
  @JsonIgnoreProperties("dividaOrigem")
  private List<DividaTributoEspelho> espelhamentos = new ArrayList<>();

  /** Typed access to the embedded id, since getId() returns Serializable. */
  public DividaTributoPK getTypedId() {
    return id;
  }

  @Override
  public Serializable getId() {
    return this.getTypedId();
  }

  /**
   * Requires id to be set and, for mirrors without a key, dividaDestino with its divida and
   * tributo loaded, otherwise a NullPointerException follows. Example: this key (1, 7, guide 42,
   * receita "A") and a destination on guide 50, receita "B" give the mirror key (1, 7, 42, "A",
   * 50, "B").
   */
  public void setDividaTributoEspelhoId() {
    espelhamentos.forEach(espelhamento -> {

      // A mirror that already has a key keeps it unchanged.
      if (Objects.isNull(espelhamento.getTypedId())) {
        espelhamento.setId(DividaTributoEspelhoId.builder()
            .entidade(id.getEntidade())
            .exercicio(id.getExercicio())
            .dividaOrigem(id.getDivida())
            .tributoOrigem(id.getTributo())
            .dividaDestino(espelhamento.getDividaDestino().getDivida().getDivida())
            .tributoDestino(espelhamento.getDividaDestino().getTributo().getTributo())
            .build());
      }
      // Runs for every mirror, keyed or not, so the back reference and the destination key are
      // always filled before saving.
      espelhamento.setDividaOrigem(this);
      espelhamento.setDividaDestinoId();
    });
  }
}
