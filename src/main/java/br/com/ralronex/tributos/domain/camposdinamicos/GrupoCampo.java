/*
 * Groups dynamic fields under one required functionality, which decides the answer table used by
 * those fields.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Entity(name = "grupocampo")
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "descricao"})
public class GrupoCampo implements EloEntity<Long> {

  @Id
  @EloSequence(sequenceName = "S_GRUPOCAMPO_ID")
  private Long id;

  private String descricao;

  @Enumerated(EnumType.STRING)
  @NotNull
  private FuncionalidadeCampo funcionalidade;

  // Inverse side of Campo.grupoCampo. A Campo added here must also have its grupoCampo set,
  // because IDGRUPO is not nullable. Removing a Campo from the list deletes it along with its
  // validations and options.
  @OneToMany(mappedBy = "grupoCampo", cascade = {CascadeType.ALL}, orphanRemoval = true, fetch = FetchType.LAZY)
  @Caption("Campos")
  private List<Campo> campos = new ArrayList<>();

}
