/*
 * Ends each chunk of the slave step. It logs progress from the StepExecution captured before the
 * step starts, then flushes and clears the EntityManager.
 */
package br.com.ralronex.tributos.batch.geracaoboletoemlote;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class GeracaoBoletoEmLoteBatchWriter implements ItemWriter<Long> {

  private final EntityManager entityManager;

  private StepExecution stepExecution;

  @BeforeStep
  void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public void write(List<? extends Long> items) {
    log.debug(
        "Chunk finalizado. Read count: {}. Job Id: {}. Itens no chunk: {}.",
        stepExecution.getReadCount(),
        stepExecution.getJobExecution().getId(),
        items.size());

    // Flush sends the processor's pending changes to the database. Clear then detaches the loaded
    // entities, so the persistence context does not grow from chunk to chunk.
    entityManager.flush();
    entityManager.clear();
  }
}
