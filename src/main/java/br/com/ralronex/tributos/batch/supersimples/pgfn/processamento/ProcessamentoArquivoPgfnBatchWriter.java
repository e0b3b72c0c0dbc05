/*
 * Saves the debit record of each processed PGFN item and logs progress after every chunk.
 * afterWrite reads the file id and the counts from the step execution captured in beforeStep.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.processamento;

import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDebitoRepository;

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
@Slf4j
@RequiredArgsConstructor
public class ProcessamentoArquivoPgfnBatchWriter implements ItemWriter<PgfnArquivoItemEntityDTO> {

    private final PgfnDadosDebitoRepository pgfnDadosDebitoRepository;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends PgfnArquivoItemEntityDTO> items) throws Exception {
        for (PgfnArquivoItemEntityDTO item : items) {
            // Items without a debit record are skipped; the rest are saved one at a time through
            // the repository.
            if (item.getDadosDebito() != null) {
                pgfnDadosDebitoRepository.save(item.getDadosDebito());
            }
        }
    }

    @AfterWrite
    public void afterWrite(List<? extends PgfnArquivoItemEntityDTO> items) {
        Long idArquivoPgfn = stepExecution.getJobExecution().getJobParameters().getLong("idArquivoPgfn");
        // Step counts are applied only after a chunk finishes. So readCount covers earlier chunks,
        // and items.size() adds the items written in this chunk. For example, after a first chunk
        // that read 500 and a second that wrote 480, this logs 980.
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.info("Finalizado chunk do arquivo PGFN {}. Itens processados até o momento {}", idArquivoPgfn, quantidadeProcessada);
    }
}
