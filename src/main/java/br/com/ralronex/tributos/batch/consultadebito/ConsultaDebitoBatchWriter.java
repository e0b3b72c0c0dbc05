/*
 * Saves the item lists produced by the processor, one list per debit id, and then flushes the
 * persistence context once per chunk. beforeStep only keeps the step execution for log messages.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.tributos.domain.ConsultaDebitoItem;
import br.com.ralronex.tributos.repository.ConsultaDebitoItemRepository;

import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ConsultaDebitoBatchWriter implements ItemWriter<List<ConsultaDebitoItem>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsultaDebitoBatchWriter.class);

    private StepExecution stepExecution;

    private final ConsultaDebitoItemRepository consultaDebitoItemRepository;

    private final EntityManager entityManager;

    public ConsultaDebitoBatchWriter(ConsultaDebitoItemRepository consultaDebitoItemRepository, EntityManager entityManager) {
        this.consultaDebitoItemRepository = consultaDebitoItemRepository;
        this.entityManager = entityManager;
    }

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends List<ConsultaDebitoItem>> items) {
        LOGGER.debug("Salvando os itens. Read count {}. Job Id {}.", stepExecution.getReadCount(), stepExecution.getJobExecution().getId());
        items.forEach(debito -> {
            consultaDebitoItemRepository.saveAll(debito);
            LOGGER.debug("Read Count: {}. {} registros salvos.", stepExecution.getReadCount(), debito.size());
        });
        // Flushing sends the pending inserts to the database within the chunk's transaction, so a
        // database error is raised in this write rather than at commit.
        entityManager.flush();
    }

}
