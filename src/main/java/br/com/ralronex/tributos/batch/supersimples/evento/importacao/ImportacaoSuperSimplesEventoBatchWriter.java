/*
 * Saves each chunk of parsed Super Simples event rows and logs progress after every chunk, using
 * the step execution captured in beforeStep to read the idArquivoEvento parameter and the running
 * count.
 */
package br.com.ralronex.tributos.batch.supersimples.evento.importacao;

import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpj;
import br.com.ralronex.tributos.repository.supersimples.evento.SuperSimplesArquivoEventoCnpjRepository;

import java.util.List;

import javax.persistence.EntityManager;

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
public class ImportacaoSuperSimplesEventoBatchWriter implements ItemWriter<SuperSimplesArquivoEventoCnpj> {

    private final SuperSimplesArquivoEventoCnpjRepository repository;
    private final EntityManager entityManager;

    /**
     * Captured in beforeStep; afterWrite reads the job parameters and the read count from it.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends SuperSimplesArquivoEventoCnpj> items) throws Exception {
        repository.saveAll(items);
        // Flushing right after saveAll sends the inserts to the database inside the write call, so
        // a database error surfaces here for this chunk rather than at commit.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends SuperSimplesArquivoEventoCnpj> items) {
        final var idArquivoEvento= stepExecution.getJobExecution()
            .getJobParameters()
            .getLong("idArquivoEvento");

        // Sum of the step's read count at this moment and the chunk size; for example, a read
        // count of 2000 plus a 300-item chunk logs 2300.
        final var quantidadeProcessada = stepExecution.getReadCount() + items.size();

        log.info("Finalizado chunk da importação do arquivo de evento {} do Super Simples. Itens processados até o momento {}", idArquivoEvento, quantidadeProcessada);
    }
}
