/*
 * Buffers the DTOs of every chunk in memory during the step. Once the step has succeeded, it
 * uploads them as a single file and records that file's id on the sweep row. It reads the
 * solicitation, sweep sequence and operation type from the job parameters, so it relies on the job
 * validator having required them. Failures during the lookup or the upload are reported through
 * the step's exit status.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarredura;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarreduraId;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCnpjDTO;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoVarreduraRepository;
import br.com.ralronex.tributos.service.supersimples.ProcessamentoSuperSimplesService;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class ProcessamentoArquivoVedadosSuperSimplesWriter
    implements ItemWriter<SuperSimplesSolicitacaoCnpjDTO> {

  private final ProcessamentoSuperSimplesService processamentoSuperSimplesService;
  private final SuperSimplesSolicitacaoVarreduraRepository superSimplesSolicitacaoVarreduraRepository;
  private final EntityManager entityManager;
  private StepExecution stepExecution;
  /**
   * Grows across all chunks of the step; because the bean is step scoped, a new list starts with
   * each step execution.
   */
  private List<SuperSimplesSolicitacaoCnpjDTO> solicitacaoCnpjDTOS = Lists.newArrayList();

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public void write(List<? extends SuperSimplesSolicitacaoCnpjDTO> items) throws Exception {
    // Nothing is persisted per chunk; items are only buffered until afterStep.
    solicitacaoCnpjDTOS.addAll(items);
  }

  @AfterStep
  public ExitStatus afterStep(StepExecution stepExecution) {
    // A step that already failed or recorded exceptions keeps its own exit status, and no file is
    // uploaded.
    if (!stepExecution.getFailureExceptions().isEmpty() || stepExecution.getStatus().isUnsuccessful()) {
      return stepExecution.getExitStatus();
    }
    try {
      Long idSolicitacao = stepExecution.getJobExecution().getJobParameters().getLong("idSolicitacao");
      Long sequenciaVarredura = stepExecution.getJobExecution().getJobParameters().getLong("sequenciaVarredura");
      String tipoOperacao = stepExecution.getJobExecution().getJobParameters().getString("tipoOperacao");

      // getReference yields a proxy carrying only the id, which is enough to build the composite
      // key without loading the solicitation.
      SuperSimplesSolicitacao solicitacao = entityManager.getReference(SuperSimplesSolicitacao.class, idSolicitacao);
      // Recupera a varredura e atualiza com o arquivo gerado
      SuperSimplesSolicitacaoVarreduraId superSimplesSolicitacaoVarreduraId = new SuperSimplesSolicitacaoVarreduraId();
      superSimplesSolicitacaoVarreduraId.setSolicitacao(solicitacao);
      superSimplesSolicitacaoVarreduraId.setSequenciaVarredura(sequenciaVarredura);
      SuperSimplesSolicitacaoVarredura superSimplesSolicitacaoVarredura = superSimplesSolicitacaoVarreduraRepository.findOne(superSimplesSolicitacaoVarreduraId);

      // When the step read nothing, the list is empty and the upload still runs with it.
      Arquivo arquivo = processamentoSuperSimplesService.uploadArquivoCnpjVedados(tipoOperacao, solicitacaoCnpjDTOS);
      superSimplesSolicitacaoVarredura.setIdArquivo(arquivo.getId());
      superSimplesSolicitacaoVarreduraRepository.save(superSimplesSolicitacaoVarredura);
      return ExitStatus.COMPLETED;
    } catch (Exception e) {
      // Any exception from the lookup, the upload or the save marks the step FAILED, with the
      // exception in the exit description.
      stepExecution.setStatus(BatchStatus.FAILED);
      stepExecution.setExitStatus(ExitStatus.FAILED.addExitDescription(e));
      return stepExecution.getExitStatus();
    }
  }
}
