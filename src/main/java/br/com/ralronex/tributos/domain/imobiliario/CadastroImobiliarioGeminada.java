/*
 * Holds a geminada record: its sequencia, entidade, process and law references, a document number,
 * the dataAnuencia and the deferido flag. The id comes from the s05IdCadastroImobGeminada
 * sequence, and equality and toString use only that id.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBCADASTROIMOBGEMINADA")
@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class CadastroImobiliarioGeminada implements EloEntity<Long> {
  
  @EloSequence(applyOnMerge = true, sequenceName = "s05IdCadastroImobGeminada")
  @Id
  @Column(name = "idCadastroImobGeminada")
  private Long id;
  
  private Long sequencia;
  
  private Long entidade;
  
  private Long exercicioProcesso;
  
  private Long idProcesso;
  
  private Long exercicioLei;
  
  private Long numeroLei;
  
  /**
   * The length only limits the generated column definition to 20 characters.
   */
  @Column(length = 20)
  private String documento;
  
  private LocalDate dataAnuencia;
  
  /**
   * BooleanToStringConverter stores the flag as a string; new instances start at FALSE, so a flag
   * never set is saved as the converter's false value rather than null.
   */
  @Convert(converter = BooleanToStringConverter.class)
  @Caption("Deferido")
  private Boolean deferido = Boolean.FALSE;

}
