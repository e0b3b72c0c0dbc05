/*
 * Writes each chunk of reversal-to-debit links through a Spring Data repository and flushes them
 * within the chunk's transaction. It also logs a running count of saved records after each write.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.repository.simam.EstornoDebitoLancamentoCreditoRepository;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class EstornoLancamentoCreditoBatchWriter implements ItemWriter<EstornoDebitoLancamentoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoLancamentoCreditoBatchReader.class);

    /**
     * Captured in beforeStep and read by afterWrite for the write count and the job id.
     */
    private StepExecution stepExecution;

    private final EntityManager entityManager;

    private final EstornoDebitoLancamentoCreditoRepository estornoLancamentoCreditoRepository;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * The step's write count does not yet include this chunk, so its size is added. For example,
     * two earlier chunks of 10000 plus a chunk of 10000 logs 30000.
     */
    @AfterWrite
    public void afterWrite(List<? extends EstornoDebitoLancamentoCredito> items) {
        LOGGER.info("SIM-AM - "
                        + "Estorno de Lançamento Crédito - "
                        + "Registros salvos até o momento: {}. "
                        + "Job Id {}.",
                this.stepExecution.getWriteCount() + items.size(),
                this.stepExecution.getJobExecution().getId()
        );
    }

    @Override
    public void write(List<? extends EstornoDebitoLancamentoCredito> items) {
        // Flushing here sends the inserts to the database during the write, so constraint errors
        // fail this chunk instead of surfacing later at commit.
        estornoLancamentoCreditoRepository.saveAll(items);
        entityManager.flush();
    }
}
