/*
 * Writes a chunk of mixed TipoLancamentoCredito results from the processor. write splits the chunk
 * by concrete class into tributo links, retentions and restitutions. It saves the tributo links
 * and restitutions through their repositories and persists the retentions directly through the
 * EntityManager, then flushes once. Items of any other class are dropped. afterWrite logs progress
 * using the StepExecution kept by beforeStep.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.RestituicaoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.RetencaoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.TipoLancamentoCredito;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoTributoRepository;
import br.com.ralronex.tributos.repository.simam.RestituicaoLancamentoCreditoRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@RequiredArgsConstructor
@Component
public class LancamentoCreditoBatchWriter implements ItemWriter<TipoLancamentoCredito> {

  private static final Logger LOGGER = LoggerFactory
      .getLogger(LancamentoCreditoBatchWriter.class);

  /**
   * Set by beforeStep and read by afterWrite; afterWrite relies on beforeStep having run first.
   */
  private StepExecution stepExecution;

  private final EntityManager entityManager;
  private final LancamentoCreditoTributoRepository lancamentoCreditoTributoRepository;
  private final RestituicaoLancamentoCreditoRepository restituicaoLancamentoCreditoRepository;

  @BeforeStep
  void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @AfterWrite
  public void afterWrite(List<? extends TipoLancamentoCredito> items) {
    LOGGER.info(
        "SIM-AM - Lançamento Crédito - Registros salvos até o momento: {}. Job Id {}.",
        stepExecution.getReadCount() + items.size(),
        stepExecution.getJobExecution().getId());
  }

  @Override
  public void write(List<? extends TipoLancamentoCredito> items) {
    // Each list keeps only items of its exact entity type, so one chunk can carry all three kinds.
    List<LancamentoCreditoTributo> lancamentoCreditoTributos = items.stream()
        .filter(LancamentoCreditoTributo.class::isInstance)
        .map(LancamentoCreditoTributo.class::cast).collect(Collectors.toList());

    List<RetencaoLancamentoCredito> retencaoLancamentoCreditos = items.stream()
        .filter(RetencaoLancamentoCredito.class::isInstance)
        .map(RetencaoLancamentoCredito.class::cast).collect(Collectors.toList());

    List<RestituicaoLancamentoCredito> restituicaoLancamentoCreditos = items.stream()
        .filter(RestituicaoLancamentoCredito.class::isInstance)
        .map(RestituicaoLancamentoCredito.class::cast).collect(Collectors.toList());

    lancamentoCreditoTributoRepository.saveAll(lancamentoCreditoTributos);
    // Retentions have no repository here and go straight into the persistence context.
    retencaoLancamentoCreditos.forEach(entityManager::persist);
    restituicaoLancamentoCreditoRepository.saveAll(restituicaoLancamentoCreditos);

    // A single flush sends every insert of the chunk to the database, so constraint errors surface
    // inside write rather than at commit.
    entityManager.flush();
  }
}
