/*
 * Audited entity, one row per registration type, tab and field name, flagging whether that field
 * is mandatory. Envers writes its revisions to tribcampoobrigatoriocad_aud instead of the default
 * audit table name. Equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.AbaCamposObrigatoriosCadastroEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;

@Audited
@AuditTable(value = "tribcampoobrigatoriocad_aud")
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribcampoobrigatoriocadastro")
@NoArgsConstructor
public class CampoObrigatorio implements EloEntity<Long>, Serializable {

  @Id
  @EloSequence(sequenceName = "S05TRIBCAMPOOBRIGATORIOCAD")
  @Column(name = "id")
  private Long id;

  @Column(name = "tipocadastro")
  private TipoCadastro tipoCadastro;

  /**
   * Stored as the enum constant's name, so renaming a constant leaves existing rows unreadable,
   * while reordering constants does not matter.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "aba")
  private AbaCamposObrigatoriosCadastroEnum aba;

  @Column(name = "campo")
  private String campo;

  @Column(name = "descricaocampo")
  private String descricaoCampo;

  /**
   * New instances default to not mandatory until set.
   */
  @Column(name = "obrigatorio")
  private Boolean obrigatorio = false;
}
