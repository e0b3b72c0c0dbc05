/*
 * Persists a link from one guide line (the origin) to another guide line (the destination) in
 * table tribguiareceitaespelho, keyed by the six-part DividaTributoEspelhoId. The origin join
 * reuses four key columns and cannot be updated, while the destination is read-only, computed from
 * entidade and exercicio plus the key's destination columns. Four further Tributo references
 * (juros, multa, correcao, juros de financiamento) share the row's entidade and exercicio and each
 * write only their own receita column. DividaTributo.setDividaTributoEspelhoId fills the key and
 * back reference and then calls setDividaDestinoId here.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tribguiareceitaespelho")
public class DividaTributoEspelho implements EloEntity<DividaTributoEspelhoId>, Serializable {

  /**
   * Only this key takes part in equals, hashCode and toString.
   */
  @EmbeddedId
  @ToString.Include
  @EqualsAndHashCode.Include
  private DividaTributoEspelhoId id;

  /**
   * Shares entidade, exercicio, guiarecolhimento and receita with the key. Because these columns
   * are not updatable, an update cannot move a saved mirror to another origin. The ignore list
   * keeps Jackson from walking back into the origin's mirrors and parent.
   */
  @MapsId("entidade,exercicio,dividaOrigem,tributoOrigem")
  @ManyToOne
  @MetaModelIgnore
  @JoinColumns({
      @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
      @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
      @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", updatable = false),
      @JoinColumn(name = "receita", referencedColumnName = "receita", updatable = false)
  })
  @JsonIgnoreProperties({"espelhamentos", "tributo.divida", "divida.tributos", "divida"})
  private DividaTributo dividaOrigem;

  /**
   * All four columns are formulas, so this field is never written. The destination is changed
   * through id.dividaDestino and id.tributoDestino, and it is serialized through
   * DividaTributoSerializer.
   */
  @ManyToOne
  @JoinColumnsOrFormulas({
      @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "guiarecolhimentodestino", referencedColumnName = "guiarecolhimento")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "receitadestino", referencedColumnName = "receita"))
  })
  @JsonSerialize(using = DividaTributoSerializer.class)
  @MetaModelIgnore
  private DividaTributo dividaDestino;

  /**
   * Only jurosdestino is stored, and on read the lookup adds the row's own entidade and exercicio,
   * so the chosen tributo is found within that same entidade and exercicio.
   */
  @ManyToOne
  @JoinColumnsOrFormulas({
      @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
      @JoinColumnOrFormula(column = @JoinColumn(name = "jurosdestino", referencedColumnName = "receita"))
  })
  private Tributo tributoJuros;

  /**
   * Same pattern as tributoJuros, storing multadestino.
   */
  @ManyToOne
  @JoinColumnsOrFormulas({
      @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
      @JoinColumnOrFormula(column = @JoinColumn(name = "multadestino", referencedColumnName = "receita"))
  })
  private Tributo tributoMulta;

  /**
   * Same pattern as tributoJuros, storing correcaodestino.
   */
  @ManyToOne
  @JoinColumnsOrFormulas({
      @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
      @JoinColumnOrFormula(column = @JoinColumn(name = "correcaodestino", referencedColumnName = "receita"))
  })
  private Tributo tributoCorrecao;

  /**
   * Same pattern as tributoJuros, storing jurosfinandestino.
   */
  @ManyToOne
  @JoinColumnsOrFormulas({
      @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
      @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
      @JoinColumnOrFormula(column = @JoinColumn(name = "jurosfinandestino", referencedColumnName = "receita"))
  })
  private Tributo tributoJurosFinanciamento;

  /** Typed access to the embedded id, since getId() returns Serializable. */
  public DividaTributoEspelhoId getTypedId() {
    return id;
  }

  @Override
  public Serializable getId() {
    return getTypedId();
  }

  /**
   * Gives the destination line a key built from its Divida (entidade, exercicio, number) and its
   * Tributo code. Needs dividaDestino with divida and tributo loaded when the key is missing,
   * otherwise a NullPointerException follows.
   */
  public void setDividaDestinoId() {

    // A destination that already has a key is left alone.
    if (Objects.isNull(dividaDestino.getTypedId())) {
      dividaDestino.setId(DividaTributoPK.builder()
          .entidade(dividaDestino.getDivida().getEntidade())
          .exercicio(dividaDestino.getDivida().getExercicio())
          .divida(dividaDestino.getDivida().getDivida())
          .tributo(dividaDestino.getTributo().getTributo())
          .build());
    }
  }
}
