/*
 * Audited JPA entity linking a property record to a zoning. The property record is held as a plain
 * id column, not as a relation, so nothing is loaded or cascaded through it. The zoning is a
 * required lazy many-to-one. Both fields carry NotNull, so bean validation rejects a row missing
 * either of them.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Zoneamento;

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
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;

/**
 * Unlike equality, which uses only id, toString includes every field, so printing an instance also
 * calls toString on the lazily loaded zoning.
 */
@EqualsAndHashCode(of = "id")
@ToString
@NoArgsConstructor
@Getter
@Setter
@Entity
@Audited
@Table(name = "TRIBIMOBILIARIOZONEAMENTO")
public class CadastroImobiliarioZoneamento implements EloEntity<Long> {

  @Id
  @Caption("Id.")
  @Column(name = "id")
  @EloSequence(sequenceName = "s_imobzoneamento", applyOnMerge = true)
  private Long id;

  @NotNull
  @Column(name = "idcadastroimobiliario")
  @Caption("Cadastro Imobiliário")
  private Long idCadastroImobiliario;

  @NotNull
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "idzoneamento")
  @Caption("Zoneamento")
  private Zoneamento zoneamento;
}
