/*
 * Writes each chunk of notice entries coming from the processor through the repository and flushes
 * at once, then logs a running count of saved records with the job id. The step execution captured
 * in beforeStep supplies the counts for that log line.
 */
package br.com.ralronex.tributos.batch;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoDebito;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;

import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ItemWriter;

public class ComunicadoGeracaoBatchWriter implements ItemWriter<ComunicadoCadastro> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComunicadoGeracaoBatchWriter.class);

    private final EntityManager entityManager;

    private final ComunicadoCadastroRepository comunicadoCadastroRepository;

    private StepExecution stepExecution;

    protected static String ROTINA = "Comunicado Debito";

    public ComunicadoGeracaoBatchWriter(EntityManager entityManager, ComunicadoCadastroRepository comunicadoCadastroRepository) {
        this.entityManager = entityManager;
        this.comunicadoCadastroRepository = comunicadoCadastroRepository;
    }
    @BeforeStep
    void beforeStep(StepExecution stepExecution){
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(List<? extends ComunicadoDebito> comunicadoDebitos) {
        // Logs read count plus chunk size, e.g. a read count of 200 and 50 items give 250,
        // together with the job execution id.
        LOGGER.info(
            "Comunicados - {} - Registros salvos até o momento: {}. Job Id {}.",
            ROTINA,
            stepExecution.getReadCount() + comunicadoDebitos.size(),
            stepExecution.getJobExecution().getId()
        );
    }

    @Override
    public void write(List<? extends ComunicadoCadastro> items) {
        comunicadoCadastroRepository.saveAll(items);
        // Flushing inside write sends the inserts now, so database errors are raised during this
        // chunk's write.
        entityManager.flush();
    }
}
