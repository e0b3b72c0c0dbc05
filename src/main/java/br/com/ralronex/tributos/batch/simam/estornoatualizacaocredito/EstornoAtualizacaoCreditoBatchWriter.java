/*
 * Receives each chunk of processed items, splits them by concrete class into four lists, and saves
 * each list through its own repository. The headers these details reference were already flushed
 * by the processor, so only detail rows are written here. beforeStep stores the StepExecution so
 * that afterWrite can log progress after each chunk.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajuste;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoCreditoParcelamentoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoContribuinteRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaPagamentoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaReajusteRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@StepScope
@Component
public class EstornoAtualizacaoCreditoBatchWriter implements ItemWriter<EstornoTipoAtualizacaoCredito> {

  /**
   * Set in beforeStep and null until then. afterWrite depends on it.
   */
  private StepExecution stepExecution;

  private final EntityManager entityManager;

  private final EstornoAtualizacaoMonetariaPagamentoRepository estornoAtualizacaoMonetariaPagamentoRepository;

  private final EstornoAtualizacaoMonetariaCreditoContribuinteRepository estornoAtualizacaoMonetariaCreditoContribuinteRepository;

  private final EstornoAtualizacaoCreditoParcelamentoRepository estornoAtualizacaoCreditoParcelamentoRepository;

  private final EstornoAtualizacaoMonetariaReajusteRepository estornoAtualizacaoMonetariaReajusteRepository;

  @BeforeStep
  void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public void write(List<? extends EstornoTipoAtualizacaoCredito> items) {
    // Each item lands in at most one list. An item of any other subtype matches none of the four
    // filters and is not saved.
    List<EstornoAtualizacaoMonetariaCreditoContribuinte> creditos = items.stream()
        .filter(EstornoAtualizacaoMonetariaCreditoContribuinte.class::isInstance)
        .map(EstornoAtualizacaoMonetariaCreditoContribuinte.class::cast)
        .collect(Collectors.toList());
    List<EstornoAtualizacaoMonetariaPagamento> pagamentos = items.stream()
        .filter(EstornoAtualizacaoMonetariaPagamento.class::isInstance)
        .map(EstornoAtualizacaoMonetariaPagamento.class::cast)
        .collect(Collectors.toList());
    List<EstornoAtualizacaoCreditoParcelamento> parcelamentos = items.stream()
        .filter(EstornoAtualizacaoCreditoParcelamento.class::isInstance)
        .map(EstornoAtualizacaoCreditoParcelamento.class::cast)
        .collect(Collectors.toList());
    List<EstornoAtualizacaoMonetariaReajuste> reajustes = items.stream()
        .filter(EstornoAtualizacaoMonetariaReajuste.class::isInstance)
        .map(EstornoAtualizacaoMonetariaReajuste.class::cast)
        .collect(Collectors.toList());

    // Saves run in a fixed order: payments, credit items, parcelamentos, reajustes. A list that is
    // empty for this chunk is still passed to saveAll.
    estornoAtualizacaoMonetariaPagamentoRepository.saveAll(pagamentos);
    estornoAtualizacaoMonetariaCreditoContribuinteRepository.saveAll(creditos);
    estornoAtualizacaoCreditoParcelamentoRepository.saveAll(parcelamentos);
    estornoAtualizacaoMonetariaReajusteRepository.saveAll(reajustes);
  }

  /**
   * Logs the step's read count plus this chunk's size, along with the job execution id. For
   * example, a read count of 20000 and a chunk of 10000 log 30000.
   */
  @AfterWrite
  public void afterWrite(List<? extends TipoAtualizacaoCredito> items) {
    log.info("SIM-AM - Estorno Atualização de Crédito - Registros salvos até o momento: {}. Job Id {}.",
        stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
  }

}
