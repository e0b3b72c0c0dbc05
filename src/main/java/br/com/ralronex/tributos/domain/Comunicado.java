/*
 * JPA entity for a notice stored in TribComunicado. It is keyed by a composite ComunicadoId and
 * carries a separately sequenced comunicado number, its content, status, and links to a report, a
 * notification type and a batch job execution. The cadastros collection is mapped through the
 * comunicado field inside ComunicadoCadastro's id, and it is saved and removed together with the
 * notice, with orphans deleted. Equality, hash code and toString use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.dto.SituacaoComunicado;
import br.com.ralronex.tributos.enums.OrigemComunicado;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "TribComunicado")
public class Comunicado implements EloEntity<ComunicadoId>, Serializable {

  @EmbeddedId
  private ComunicadoId id;

  /**
   * Kept apart from the embedded key; the EloSequence annotation names S05COMUNICADO for it.
   */
  @EloSequence(sequenceName = "S05COMUNICADO")
  private Long comunicado;

  private String descricao;

  @Enumerated(EnumType.STRING)
  private OrigemComunicado origem;

  private byte[] texto;

  /**
   * With NotFound IGNORE, a report key that matches no Relatorio row leaves relatorio null instead
   * of failing the load.
   */
  @NotFound(action = NotFoundAction.IGNORE)
  @ManyToOne
  @JoinColumns({
      @JoinColumn(name = "modulo", referencedColumnName = "modulo"),
      @JoinColumn(name = "tiporelatorio", referencedColumnName = "tiporelatorio"),
      @JoinColumn(name = "relatorio", referencedColumnName = "relatorio")
  })
  private Relatorio relatorio;

  @ManyToOne
  @JoinColumn(name = "tiponotificacao")
  private TipoNotificacaoComunicado tipoNotificacao;

  private UUID idArquivoImpressao;

  private LocalDate dataGeracao;
  private LocalDate dataValidade;
  private String usuario;

  private String filtroUtilizado;

  private Boolean enderecoValidado;
  
  /**
   * Unlike origem, this field has no Enumerated annotation, so its column form follows JPA
   * defaults or any converter registered for SituacaoComunicado.
   */
  private SituacaoComunicado situacao;
  
  @OneToMany(mappedBy = "id.comunicado", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
  private List<ComunicadoCadastro> cadastros = new ArrayList<>();

  @ManyToOne
  @JoinColumn(name = "idJobComunicado", referencedColumnName = "job_execution_id")
  private BatchJobExecution batchJobExecutionComunicado;

}
