/*
 * Persists one log row holding a registration type, a general registration number, new and old
 * testada ids and an alvará request number. Lombok supplies the no-argument constructor, getters,
 * setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.domain.solicitacaotestada;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString @Entity
@Table(name = "tribsolicitacaotestadalog")
public class SolicitacaoTestadaLog implements EloEntity<Long>, Serializable {

  /**
   * The id is taken from the S05IDSOLICITACAOTESTADALOG sequence through EloSequence. Equality and
   * hashCode cover this and every other field, so two logs with equal values compare equal.
   */
  @Id
  @Column(name = "idSolicitacaoTestadaLog")
  @EloSequence(sequenceName = "S05IDSOLICITACAOTESTADALOG")
  private Long id;

  private Long tipoCadastro;
  private Long cadastroGeral;
  private Long idTestadaNova;
  private Long idTestadaAntiga;
  private Long numeroSolicitacaoAlvara;
}
