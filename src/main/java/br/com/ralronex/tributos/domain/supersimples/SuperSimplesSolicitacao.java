/*
 * Records one imported Super Simples file request: the file name and hash, the import, deletion
 * and final dates, the user, a status, a file id and the scans made for it. Scans are mapped
 * through SuperSimplesSolicitacaoVarredura.solicitacao and are saved and deleted with the request.
 * The id comes from the s05SuperSimplesCNPJPendente sequence.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.supersimples.SituacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id") @Entity
@Table(name = "tribsupersimplessolicitacao")
public class SuperSimplesSolicitacao implements EloEntity<Long>, Serializable {

  @Id
  @Column(name = "idsolicitacao")
  @EloSequence(sequenceName = "s05SuperSimplesCNPJPendente")
  private Long id;

  @Column(name = "arquivo")
  private String nomeArquivo;

  private LocalDate dataImportacao;

  private String usuario;

  private LocalDate dataExclusao;

  /**
   * New instances start as FALSE rather than null.
   */
  private Boolean varreduraFinal = Boolean.FALSE;

  private LocalDate dataFinal;

  private String hash;

  private Long idArquivo;

  /**
   * Stored as the constant's name, so renaming a constant stops existing rows from mapping.
   */
  @Enumerated(EnumType.STRING)
  private SituacaoSuperSimplesSolicitacao situacao;

  @OneToMany(
      mappedBy = "solicitacao",
      cascade = {CascadeType.ALL},
      orphanRemoval = true
  )
  private List<SuperSimplesSolicitacaoVarredura> varreduras = new ArrayList<>();

  /**
   * Returns true when at least one scan has a tipoOperacao equal to the INICIAL description and a
   * non-null idArquivo. An empty list returns false. Because equals is called on the description,
   * a scan with a null tipoOperacao simply does not match.
   */
  public boolean hasVarreduraWithTipoOperacaoInicialAndIdArquivo() {
    return this.varreduras.stream()
        .anyMatch(varredura -> TipoOperacaoSuperSimplesSolicitacao.INICIAL.getDescricao()
                                  .equals(varredura.getTipoOperacao()) && varredura.getIdArquivo() != null);
  }
}
