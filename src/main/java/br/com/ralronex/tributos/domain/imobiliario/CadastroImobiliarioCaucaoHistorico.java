/*
 * Stores one history row for each operation on a Caucao: the caução, the cadastroGeral and
 * tipoCadastro numbers, the kind of operation, when it ran and the user. Equality, hash code and
 * toString use only the sequence-assigned id.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Caucao;
import br.com.ralronex.tributos.enums.TipoOperacaoCaucao;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Two unsaved rows both have a null id, so they compare equal; don't put new rows in a HashSet
 * before they are persisted.
 */
@Entity
@Table(name = "TRIBIMOBILIARIOCAUCAOHISTORICO")
@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class CadastroImobiliarioCaucaoHistorico implements EloEntity<Long> {
  
  @Id
  @Column(name = "idkey")
  @EloSequence(sequenceName = "S05_TRIBIMOBCAUCAOHIST")
  private Long id;
  
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "tribcaucao_idkey")
  private Caucao caucao;
  
  private Long cadastroGeral;
  
  private Long tipoCadastro;
  
  /**
   * The column holds the constant's name, so renaming a TipoOperacaoCaucao constant breaks reading
   * of existing rows, while reordering the constants does no harm.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "tipooperacao")
  private TipoOperacaoCaucao tipoOperacao;
  
  private LocalDateTime dataOperacao;
  
  private String usuario;

}
