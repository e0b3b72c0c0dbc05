/*
 * JPA entity for the tribarrecadacaoanual table, keyed by entidade and exercicio through
 * ArrecadacaoAnualId. It holds one annual amount, several cadastro counts and a last-movement
 * date, links to a batch job execution and owns its ArrecadacaoAnualMes children.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribarrecadacaoanual")
public class ArrecadacaoAnual implements EloEntity<ArrecadacaoAnualId> {

  @EmbeddedId
  private ArrecadacaoAnualId id;

  /**
   * Only this amount defaults to zero; the Long counts and the date stay null until set.
   */
  private BigDecimal lancamentoAnual = BigDecimal.ZERO;
  private Long qtdeCadastroLancamento;
  private Long qtdeCadastroRenuncia;
  private Long qtdeCadastroCancelado;
  private Long qtdeCadastroRestanteArrecadar;
  private Long qtdeCadastroDesconto;
  private Long qtdeCadastroParcAno;
  private Long qtdeCadastroRenunciaZerado;
  private LocalDate ultimoMovimento;
  
  /**
   * IDJOB in this table stores the JOB_EXECUTION_ID of the linked batch job execution row.
   */
  @ManyToOne
  @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
  private BatchJobExecution batchJobExecution;

  /**
   * The child side owns the foreign key, so each added child must have arrecadacaoAnual set to
   * this parent. Cascade and orphan removal save and delete children with the parent, and delete
   * any child removed from the list.
   */
  @JsonIgnoreProperties(value = "arrecadacaoAnual")
  @OneToMany(mappedBy = "arrecadacaoAnual", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
  private List<ArrecadacaoAnualMes> arrecadacaoMes = new ArrayList<>();

}
