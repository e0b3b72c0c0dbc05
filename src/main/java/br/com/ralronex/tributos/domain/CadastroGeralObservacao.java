/*
 * Audited JPA entity for a dated text note on a CadastroGeral, with the author, a process
 * reference and two restriction flags. The key is a three-part CadastroGeralObservacaoId whose
 * first two parts match the parent's join columns. Equality uses only that key. copy() makes a new
 * detached instance without the parent reference.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.BeanUtils;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "descricao"})
@Entity
@Audited
@Table(name = "tribobservacao")
@NoArgsConstructor
public class CadastroGeralObservacao implements EloEntity<CadastroGeralObservacaoId>, Serializable {

  // Composite key (tipoCadastro, cadastroGeral, sequencia). Its equality comes from the
  // embeddable's own Lombok equals.
  @EmbeddedId
  @DiffRevisionIgnoreProperties(value = {"tipoCadastro", "cadastroGeral"})
  private CadastroGeralObservacaoId id;

  // Parent reference mapped through the columns tipocadastro and cadastrogeral, the same names as
  // the embedded key parts. It is kept out of JSON and the metamodel, so serialising a note never
  // includes its parent.
  @MapsId("tipocadastro,cadastrogeral")
  @MetaModelIgnore
  @JsonIgnore
  @ManyToOne
  @JoinColumns({
      @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
      @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral")
  })
  private CadastroGeral cadastroGeral;

  // Required: validation fails when the text is null.
  @NotNull
  @Caption(value = "Descrição")
  private String descricao;

  @Caption(value = "Data")
  private LocalDate data;

  @Length(max = 250, message = "Tamanho máximo para usuário é 250.")
  @Caption(value = "Usuário")
  private String usuario;

  @Caption(value = "Exercício")
  private Long exercicioProcesso;

  @Caption(value = "Tipo Processo")
  private Long tipoProcesso;

  @Caption(value = "Número Processo")
  private Long numeroProcesso;

  // Stored in column restritiva. The converter maps the Boolean to a string column value in both
  // directions, as it does for restritivaContribuinte below.
  @Column(name = "restritiva")
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean restritivaCadastro;

  @Convert(converter = BooleanToStringConverter.class)
  private Boolean restritivaContribuinte;

  // BeanUtils.copyProperties copies every readable and writable property except cadastroGeral. The
  // copy is shallow, so the copy and the original share the same id object, and changing its
  // sequencia on one changes both. Set the parent on the copy before persisting it.
  public CadastroGeralObservacao copy() {
    CadastroGeralObservacao cadastroGeralObservacao = new CadastroGeralObservacao();
    BeanUtils.copyProperties(this, cadastroGeralObservacao, "cadastroGeral");
    return cadastroGeralObservacao;
  }
}
