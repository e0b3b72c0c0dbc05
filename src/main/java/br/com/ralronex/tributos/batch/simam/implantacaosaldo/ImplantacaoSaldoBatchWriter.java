/*
 * Persists each chunk of ImplantacaoSaldoItem entities through the repository and logs progress
 * after each write. beforeStep keeps the StepExecution so that afterWrite can read the step's
 * counts and the job id.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoItemRepository;

import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class ImplantacaoSaldoBatchWriter implements ItemWriter<ImplantacaoSaldoItem> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplantacaoSaldoBatchWriter.class);
    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final ImplantacaoSaldoItemRepository implantacaoSaldoItemRepository;

    public ImplantacaoSaldoBatchWriter(final EntityManager entityManager,
                                       final ImplantacaoSaldoItemRepository implantacaoSaldoItemRepository) {
        this.entityManager = entityManager;
        this.implantacaoSaldoItemRepository = implantacaoSaldoItemRepository;
    }

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(List<? extends ImplantacaoSaldoItem> items) {
        // The logged figure is the step's read count plus the size of the chunk just written.
        LOGGER.info("SIM-AM - Implantação de Saldo - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends ImplantacaoSaldoItem> items) {
        implantacaoSaldoItemRepository.saveAll(items);
        // Flushing sends the pending inserts to the database inside write, so database errors
        // surface here, within the chunk's processing.
        entityManager.flush();
    }
}
