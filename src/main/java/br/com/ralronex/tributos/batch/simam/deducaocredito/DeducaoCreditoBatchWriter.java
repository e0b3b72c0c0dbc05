/*
 * Persists chunks of deduction records produced by the SIM-AM credit deduction step. The write
 * method sorts each chunk by runtime type into seven lists, hands each list to its own repository
 * and then flushes the shared EntityManager. The StepExecution captured before the step is read by
 * the after-write hook to log a running total with the job id, so beforeStep must run before any
 * write completes.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.tributos.domain.simam.DeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.DeducaoIsencao;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamento;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoCredito;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoCancelamentoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoIsencaoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoPagamentoReabilitadoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoPagamentoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoParcelamentoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoReabilitacaoParcelamentoRepository;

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

/**
 * Step scope gives each step execution its own writer, so the stored StepExecution belongs to the
 * current run.
 */
@StepScope
@Component
@RequiredArgsConstructor
public class DeducaoCreditoBatchWriter implements ItemWriter<TipoDeducaoCredito> {

  private static final Logger LOGGER = LoggerFactory.getLogger(DeducaoCreditoBatchWriter.class);
  /**
   * Set only by beforeStep; it is null until then, and afterWrite dereferences it.
   */
  private StepExecution stepExecution;
  private final EntityManager entityManager;
  private final DeducaoCreditoCancelamentoRepository deducaoCreditoCancelamentoRepository;
  private final DeducaoCreditoPagamentoRepository deducaoCreditoPagamentoRepository;
  private final DeducaoCreditoIsencaoRepository deducaoCreditoIsencaoRepository;
  private final DeducaoCreditoCreditoRepository deducaoCreditoCreditoRepository;
  private final DeducaoCreditoParcelamentoRepository deducaoCreditoParcelamentoRepository;
  private final DeducaoCreditoReabilitacaoParcelamentoRepository deducaoCreditoReabilitacaoParcelamentoRepository;
  private final DeducaoCreditoPagamentoReabilitadoRepository deducaoCreditoPagamentoReabilitadoRepository;

  @BeforeStep
  void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  /**
   * Logs the step's write count plus the size of the chunk just written, with the job execution
   * id; for example, a count of 20000 and a chunk of 10000 logs 30000.
   */
  @AfterWrite
  public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
    LOGGER.info("SIM-AM - Dedução Crédito - Registros salvos até o momento: {}. Job Id {}.",
        (stepExecution.getWriteCount() + items.size()), stepExecution.getJobExecution().getId());
  }

  /**
   * Items arrive as a mixed chunk of TipoDeducaoCredito and are routed by instanceof. An item that
   * is none of the seven types is not saved, and an item that matches several types lands in each
   * matching list.
   */
  @Override
  public void write(List<? extends TipoDeducaoCredito> items) {

    // Each type filter walks the whole chunk, so the chunk is scanned seven times.
    List<DeducaoCancelamento> cancelamentos = items.stream()
        .filter(DeducaoCancelamento.class::isInstance)
        .map(DeducaoCancelamento.class::cast)
        .collect(Collectors.toList());
    List<DeducaoPagamento> pagamentos = items.stream()
        .filter(DeducaoPagamento.class::isInstance)
        .map(DeducaoPagamento.class::cast)
        .collect(Collectors.toList());
    List<DeducaoIsencao> isencoes = items.stream()
        .filter(DeducaoIsencao.class::isInstance)
        .map(DeducaoIsencao.class::cast)
        .collect(Collectors.toList());
    List<DeducaoCreditoCredito> creditos = items.stream()
        .filter(DeducaoCreditoCredito.class::isInstance)
        .map(DeducaoCreditoCredito.class::cast)
        .collect(Collectors.toList());
    List<DeducaoParcelamento> parcelamentos = items.stream()
        .filter(DeducaoParcelamento.class::isInstance)
        .map(DeducaoParcelamento.class::cast)
        .collect(Collectors.toList());
    List<DeducaoPagamentoReabilitado> pagamentoReabilitados = items.stream()
        .filter(DeducaoPagamentoReabilitado.class::isInstance)
        .map(DeducaoPagamentoReabilitado.class::cast)
        .collect(Collectors.toList());
    List<DeducaoReabilitacaoParcelamento> reabilitacaoParcelamentos = items.stream()
        .filter(DeducaoReabilitacaoParcelamento.class::isInstance)
        .map(DeducaoReabilitacaoParcelamento.class::cast)
        .collect(Collectors.toList());

    // Every repository is called even when its list is empty, and the saves run in this fixed
    // order within the chunk's transaction.
    deducaoCreditoCancelamentoRepository.saveAll(cancelamentos);
    deducaoCreditoPagamentoRepository.saveAll(pagamentos);
    deducaoCreditoIsencaoRepository.saveAll(isencoes);
    deducaoCreditoCreditoRepository.saveAll(creditos);
    deducaoCreditoParcelamentoRepository.saveAll(parcelamentos);
    deducaoCreditoReabilitacaoParcelamentoRepository.saveAll(reabilitacaoParcelamentos);
    deducaoCreditoPagamentoReabilitadoRepository.saveAll(pagamentoReabilitados);
    // Flushing sends the pending SQL for the whole chunk now, so database errors are raised inside
    // write rather than at commit.
    entityManager.flush();
  }
}
