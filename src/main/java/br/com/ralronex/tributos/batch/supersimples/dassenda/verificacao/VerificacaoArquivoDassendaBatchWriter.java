/*
 * Persists each verified DASSENDA calculation row and logs progress after every chunk, using the
 * step execution captured before the step starts to read the file id and the running count.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.verificacao;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;
import br.com.ralronex.tributos.repository.supersimples.dassenda.DassendaArquivoCalculoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@StepScope
@Component
@Slf4j
public class VerificacaoArquivoDassendaBatchWriter implements ItemWriter<DassendaArquivoCalculo> {

    private final DassendaArquivoCalculoRepository dassendaArquivoCalculoRepository;

    /**
     * Set in beforeStep, and afterWrite depends on it; step scope gives each step execution its
     * own writer and so its own captured execution.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends DassendaArquivoCalculo> items) throws Exception {
        // Saves the items one by one through the repository inside the chunk's transaction; an
        // empty chunk saves nothing.
        items.forEach(dassendaArquivoCalculoRepository::save);
    }

    @AfterWrite
    public void afterWrite(List<? extends DassendaArquivoCalculo> items) {
        final var idArquivoDassenda = stepExecution.getJobExecution()
            .getJobParameters()
            .getLong("idArquivoDassenda");

        // Adds the step's read count at this moment to the size of the chunk; for example, a read
        // count of 1000 and a 500-item chunk log 1500.
        final var quantidadeProcessada = stepExecution.getReadCount() + items.size();

        log.info("Finalizado chunk do arquivo Dassenda {}. Itens verificados até o momento {}", idArquivoDassenda, quantidadeProcessada);
    }
}
