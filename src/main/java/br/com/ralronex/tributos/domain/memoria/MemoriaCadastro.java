/*
 * JPA entity heading a registration snapshot, with an exercise, description, date and type. It
 * owns three child collections. Each child maps the foreign key through its memoriaCadastro field.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.memoria.TipoMemoriaCadastroConverter;
import br.com.ralronex.tributos.enums.memoria.TipoMemoriaCadastro;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * MemoriaCadastro.java
 */
@Entity
@Table(name = "tribmemoriacadastro")
@Data
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class MemoriaCadastro implements Serializable, EloEntity<Long> {
  
  @Id
  @Column(name = "idmemoriacadastro")
  @EloSequence(sequenceName = "S05TRIBMEMORIACADASTRO") 
  private Long id;
  
  private Long exercicio;
  
  private String descricao;
  
  private LocalDate dataMemoria;
  
  @Convert(converter = TipoMemoriaCadastroConverter.class)
  private TipoMemoriaCadastro tipo;
  
  /**
   * With cascade ALL and orphanRemoval, persisting or deleting the parent does the same to its
   * children, and a child removed from the list is deleted at flush.
   */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "memoriaCadastro")
  private List<CadastroImobiliarioMemoria> imobiliarioMemorias;
  
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "memoriaCadastro")
  private List<CadastroGeralMemoria> cadastroGeralMemorias;

  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "memoriaCadastro")
  private List<CadastroGeralIsencaoMemoria> isencaoMemorias;
  
}
