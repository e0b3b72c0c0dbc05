/*
 * Persists the entities built by the PGFN processor, saving each part through its own repository,
 * and logs progress after every chunk. The step execution captured before the step starts is used
 * only in that log. There it supplies the idArquivoPgfn job parameter and the read count.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.importacao;

import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDebitoRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDevedorOriginalRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDevedorPreferencialRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnEnderecoDevedorOriginalRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnEnderecoDevedorPreferencialRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class ImportacaoArquivoPgfnBatchWriter implements ItemWriter<PgfnArquivoItemEntityDTO> {

  private final PgfnDadosDevedorPreferencialRepository pgfnDadosDevedorPreferencialRepository;
  private final PgfnEnderecoDevedorPreferencialRepository pgfnEnderecoDevedorPreferencialRepository;
  private final PgfnDadosDevedorOriginalRepository pgfnDadosDevedorOriginalRepository;
  private final PgfnEnderecoDevedorOriginalRepository pgfnEnderecoDevedorOriginalRepository;
  private final PgfnDadosDebitoRepository pgfnDadosDebitoRepository;

  /**
   * Assigned in beforeStep, which runs before any chunk, so afterWrite can rely on it being set.
   */
  private StepExecution stepExecution;

  @BeforeStep
  public void beforeStep(final StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public void write(final List<? extends PgfnArquivoItemEntityDTO> items) throws Exception {

    // Parts are saved debtors first, then addresses and the debt, because the processor links each
    // address to its debtor and the debt to both debtors. This order persists referenced rows
    // before the rows pointing at them. Null parts are skipped, and an empty list saves nothing.
    for (PgfnArquivoItemEntityDTO item : items) {
      if (item.getDevedorPreferencial() != null) {
        pgfnDadosDevedorPreferencialRepository.save(item.getDevedorPreferencial());
      }

      if (item.getEnderecoDevedorPreferencial() != null) {
        pgfnEnderecoDevedorPreferencialRepository.save(item.getEnderecoDevedorPreferencial());
      }

      if (item.getDevedorOriginal() != null) {
        pgfnDadosDevedorOriginalRepository.save(item.getDevedorOriginal());
      }

      if (item.getEnderecoDevedorOriginal() != null) {
        pgfnEnderecoDevedorOriginalRepository.save(item.getEnderecoDevedorOriginal());
      }

      if (item.getDadosDebito() != null) {
        pgfnDadosDebitoRepository.save(item.getDadosDebito());
      }
    }

  }

  @AfterWrite
  public void afterWrite(final List<? extends PgfnArquivoItemEntityDTO> items) {
    final Long idArquivoPgfn = stepExecution.getJobExecution().getJobParameters().getLong("idArquivoPgfn");
    // The read count is applied to the step execution only after the chunk finishes, so here it
    // covers earlier chunks, and this chunk's size is added to get the running total. For a second
    // full chunk that gives 500 + 500 = 1000. Items filtered by the processor count as read but
    // never appear in items.
    final int quantidadeProcessada = stepExecution.getReadCount() + items.size();

    log.info("Finalizado chunk do arquivo PGFN {}. Itens processados até o momento {}", idArquivoPgfn, quantidadeProcessada);
  }
}
