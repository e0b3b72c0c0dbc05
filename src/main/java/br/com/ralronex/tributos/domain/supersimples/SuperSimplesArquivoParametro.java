/*
 * Holds one parameter set used for Super Simples files: the issuing sector, the impugnation
 * deadline in days with its text and legal basis, the administrative authority's name, post and
 * registration, a four-character federative code, and a list of impediment reasons. Bean
 * Validation constraints reject nulls and over-long values with Portuguese messages. The reasons
 * list is validated along with the parent. Equality and toString use only the id. The id has no
 * generator, so the caller must assign it.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id") @Entity
@Table(name = "tribsupersimplesarqparametro")
public class SuperSimplesArquivoParametro implements EloEntity<Long> {

  @Id
  private Long id;

  @NotNull @Size(max = 100, message = "Setor deve ter no m\u00e1ximo 100 caracteres.")
  @Caption("Setor emissor do Termo")
  @Column(length = 100)
  private String setor;

  /**
   * The range is 1 to 999 inclusive, so 0 or 1000 fails. A null fails only through NotNull,
   * because Min and Max accept null.
   */
  @NotNull @Min(1) @Max(999)
  @Caption("Prazo de Impugna\u00e7\u00e3o em dias")
  private Long prazoImpugnacao;

  @NotNull @Size(max = 400, message = "Texto da Impugna\u00e7\u00e3o deve ter no m\u00e1ximo 400 caracteres.")
  @Column(length = 400)
  @Caption("Texto da Impugna\u00e7\u00e3o")
  private String textoImpugnacao;

  @NotNull
  @Size(max = 200, message = "Fundamento Legal do Prazo deve ter no m\u00e1ximo 200 caracteres.")
  @Column(length = 200)
  @Caption("Fundamento Legal do Prazo")
  private String fundamentoLegalPrazo;

  @NotNull @Size(max = 60, message = "Nome da Autoridade Administrativa deve ter no m\u00e1ximo 60 caracteres.")
  @Column(length = 60, name = "nomeautoridadeadmin")
  @Caption("Nome da Autoridade Administrativa")
  private String nomeAutoridadeAdministrativa;

  @NotNull @Size(max = 60, message = "Cargo da Autoridade Administrativa deve ter no m\u00e1ximo 60 caracteres.")
  @Column(length = 60, name = "cargoautoridadeadmin")
  @Caption("Cargo da Autoridade Administrativa")
  private String cargoAutoridadeAdministrativa;

  @NotNull @Size(max = 15, message = "Matr\u00edcula da Autoridade Administrativa deve ter no m\u00e1ximo 15 caracteres.")
  @Column(length = 15, name = "matriculaautoridadeadmin")
  @Caption("Matr\u00edcula da Autoridade Administrativa")
  private String matriculaAutoridadeAdministrativa;

  @NotNull @Size(max = 4, message = "C\u00f3digo do Ente Federativo deve ter no m\u00e1ximo 4 caracteres.")
  @Column(length = 4, name = "codigotom")
  @Caption("C\u00f3digo do Ente Federativo")
  private String codigoTom;

  /**
   * SuperSimplesArquivoParametroMotivo.arquivoParametro owns the relation, so each child must
   * point back here or its join column stays null. Cascade ALL saves and deletes children with the
   * parent. orphanRemoval deletes a child dropped from the list. Valid makes validation descend
   * into each reason.
   */
  @Valid
  @OneToMany(
      mappedBy = "arquivoParametro",
      cascade = {CascadeType.ALL},
      orphanRemoval = true
  )
  private List<SuperSimplesArquivoParametroMotivo> motivos = new ArrayList<>();

  /**
   * Builds a child with the given id and reason and sets its parent before adding it, so both
   * sides of the relation agree when it is saved. fundamentoLegal stays null, so the new child
   * fails its NotNull check until that is set. Ids are not checked for duplicates here.
   */
  public void adicionarMotivo(Long id, String motivo) {
    final SuperSimplesArquivoParametroMotivo arquivoParametroMotivo = new SuperSimplesArquivoParametroMotivo();
    arquivoParametroMotivo.setId(id);
    arquivoParametroMotivo.setMotivoImpedimento(motivo);
    arquivoParametroMotivo.setArquivoParametro(this);
    this.motivos.add(arquivoParametroMotivo);
  }
}
