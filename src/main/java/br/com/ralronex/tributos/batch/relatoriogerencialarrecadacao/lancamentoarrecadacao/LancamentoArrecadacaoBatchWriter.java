/*
 * Saves each chunk of ArrecadacaoAnual rows through the repository, flushes the persistence
 * context, and logs the exercicio once the step ends. The StepExecution captured before the step
 * is where afterStep reads that parameter from.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacao;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnual;
import br.com.ralronex.tributos.repository.relatoriogerencial.ArrecadacaoAnualRepository;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@StepScope
@Component
public class LancamentoArrecadacaoBatchWriter implements ItemWriter<ArrecadacaoAnual> {

  private final EntityManager entityManager;
  private final ArrecadacaoAnualRepository arrecadacaoAnualRepository;
  /**
   * Filled in by beforeStep and read only in afterStep.
   */
  private StepExecution stepExecution;

  public LancamentoArrecadacaoBatchWriter(EntityManager entityManager,
      ArrecadacaoAnualRepository arrecadacaoAnualRepository) {
    this.entityManager = entityManager;
    this.arrecadacaoAnualRepository = arrecadacaoAnualRepository;
  }

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public void write(List<? extends ArrecadacaoAnual> items) throws Exception {
    arrecadacaoAnualRepository.saveAll(items);
    // Flushing inside write sends the pending inserts and updates to the database here. A
    // constraint error then fails this chunk's write instead of surfacing later.
    entityManager.flush();
  }

  @AfterStep
  public void afterStep() {
    Long exercicio = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
    log.info("Persistindo Arrecadacao Anual referente ao exercício {}.", exercicio);
  }
}
