/*
 * Defines a dynamic form field inside a GrupoCampo, with its order, type, flags, validation rules
 * and selectable options. The field owns IDGRUPO for the group link. It cascades every operation
 * to its Validacao and Alternativa children through IDCAMPO, so saving or deleting a Campo saves
 * or deletes them too. getTabelaResposta goes from Campo to the group and then to its
 * functionality to name the table that holds answers for this field.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "identificador"})
@Entity(name = "campo")
public class Campo implements EloEntity<Long>, Serializable {
  
  @Id
  @EloSequence(sequenceName = "S_CAMPO_ID", applyOnMerge = true)
  private Long id;
  
  @NotNull
  private Long ordem;
  
  @Caption("Identificador")
  @NotEmpty
  private String identificador;
  
  @Caption("Descrição")
  @NotEmpty
  private String descricao;
  
  @NotNull
  private Long codigo;
  
  // IDGRUPO is set on insert and never updated, so a field cannot be moved to another group
  // afterwards. This side owns the link that GrupoCampo.campos maps.
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "IDGRUPO", updatable = false, nullable = false)
  @JsonIgnore
  @MetaModelIgnore
  private GrupoCampo grupoCampo;
  
  @Enumerated(EnumType.STRING)
  @NotNull
  private TipoCampo tipo;
  
  // The three flags are stored through BooleanToStringConverter; a new Campo starts not required,
  // active and not storing calculation results.
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean obrigatorio = Boolean.FALSE;
  
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean ativo = Boolean.TRUE;
  
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean armazenaResultadoCalculo = Boolean.FALSE;
  
  // Unidirectional list keyed by IDCAMPO; orphanRemoval deletes a Validacao row once it is removed
  // from this list.
  @OneToMany(cascade = {CascadeType.ALL}, orphanRemoval = true, fetch = FetchType.LAZY)
  @JoinColumn(name = "IDCAMPO", updatable = false, nullable = false)
  private List<Validacao> validacoes = new ArrayList<>();
  
  // Same IDCAMPO column that Alternativa.campo reads without writing.
  @OneToMany(cascade = {CascadeType.ALL}, orphanRemoval = true, fetch = FetchType.LAZY)
  @JoinColumn(name = "IDCAMPO", updatable = false, nullable = false)
  @Caption("Alternativas")
  private List<Alternativa> alternativas = new ArrayList<>();

  @DiffRevisionIgnore
  public String getTabelaResposta() {
    // Returns an empty string when the group or its functionality is null; a group with TERRENO
    // yields respostaterreno. Reading grupoCampo may load the lazy group.
    return Optional.ofNullable(grupoCampo)
        .map(GrupoCampo::getFuncionalidade)
        .map(FuncionalidadeCampo::getTabelaResposta)
        .orElse("");
  }
}
