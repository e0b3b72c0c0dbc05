/*
 * Writes each chunk of debt-registration reversal links by persisting every item through the
 * EntityManager and flushing once at the end of the chunk. It logs a running count after each
 * write.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.tributos.domain.simam.EstornoDebitoInscricaoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;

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
import org.springframework.stereotype.Component;

/**
 * Esta classe vai salvar registro a registro o estorno do débito da inscrição em dívida ativa
 */
@StepScope
@Component
@RequiredArgsConstructor
public class EstornoInscricaoDividaAtivaBatchWriter
    implements ItemWriter<EstornoDebitoInscricaoDividaAtiva> {

    private static final Logger LOGGER =
        LoggerFactory.getLogger(EstornoInscricaoDividaAtivaBatchWriter.class);
    private final EntityManager entityManager;
    private StepExecution stepExecution;

    /**
     * Keeps the step execution so that afterWrite can read the counts and the job id.
     */
    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
        // The logged count is the step's read count plus the size of the chunk just written.
        LOGGER.info("SIM-AM - Estorno Inscrição Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.",
            stepExecution.getReadCount() + items.size(),
            stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends EstornoDebitoInscricaoDividaAtiva> items) {
        items.forEach(entityManager::persist);
        // A single flush per chunk sends all the inserts at once, so constraint errors surface
        // inside write.
        entityManager.flush();
    }
}
