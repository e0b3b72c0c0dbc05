/*
 * JPA entity holding one named parameter and its text value as a key/value pair in table
 * tribconveniocredencial.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "tribconveniocredencial")
public class ConvenioCredencial implements EloEntity<Long> {

  @Id
  @EloSequence(applyOnMerge = true, sequenceName = "SEQ_CONVENIOCREDENCIAL")
  private Long id;

  @Length(max = 100)
  private String parametro;

  /**
   * The value may be up to 400 characters, four times the limit on the parameter name.
   */
  @Length(max = 400)
  private String valor;
}
