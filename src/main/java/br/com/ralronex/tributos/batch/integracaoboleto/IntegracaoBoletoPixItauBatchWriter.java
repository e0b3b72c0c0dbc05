/*
 * Saves each non-empty chunk of IntegracaoBoletoPixLog items through the repository and then
 * flushes the EntityManager. Step scope gives each step execution its own writer, and beforeStep
 * must run before write so the logged read count and job id belong to the current step.
 */
package br.com.ralronex.tributos.batch.integracaoboleto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;

import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class IntegracaoBoletoPixItauBatchWriter implements ItemWriter<IntegracaoBoletoPixLog> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IntegracaoBoletoPixItauBatchWriter.class);

    private final EntityManager entityManager;
    private final IntegracaoBoletoPixLogRepository integracaoQrCodeCodigoBarrasRepository;

    /**
     * Set only by beforeStep; while it is null, the log call in write would throw.
     */
    private StepExecution stepExecution;

    public IntegracaoBoletoPixItauBatchWriter(EntityManager entityManager,
                                              IntegracaoBoletoPixLogRepository integracaoQrCodeCodigoBarrasRepository) {
        this.entityManager = entityManager;
        this.integracaoQrCodeCodigoBarrasRepository = integracaoQrCodeCodigoBarrasRepository;
    }

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends IntegracaoBoletoPixLog> items) {

        // A chunk whose items were all filtered out by the processor has nothing to save.
        if (items.isEmpty()) {
            return;
        }

        IntegracaoBoletoPixLog integracao =
                items.stream().findFirst().orElseThrow(() -> new EloValidationException("Não possui items"));

        // The read count is the step's running total, not the size of this chunk.
        LOGGER.info("Salvando os dados do envio de códigos de barra para o Banco Read count {}. Job Id {}.",
                stepExecution.getReadCount(), stepExecution.getJobExecution().getId());

        // Flushing sends the inserts inside the chunk transaction, so database errors come up
        // during write rather than at commit.
        integracaoQrCodeCodigoBarrasRepository.saveAll(items);
        entityManager.flush();
    }
}
