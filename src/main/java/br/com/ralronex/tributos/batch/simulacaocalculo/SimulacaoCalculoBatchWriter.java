/*
 * Saves what the processor produced: each chunk item is one cadastro's list of CalculoCadastro,
 * passed to CalculoCadastroService.saveAll, and the EntityManager is flushed at the end of each
 * chunk. The StepExecution captured in beforeStep is used only for logging, but it must be set
 * before write runs.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;
import br.com.ralronex.tributos.calculo.service.CalculoService;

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
public class SimulacaoCalculoBatchWriter implements ItemWriter<List<CalculoCadastro>> {

    private static final Logger LOGGER = LoggerFactory.getLogger (SimulacaoCalculoBatchWriter.class);

    private final CalculoService calculoService;
    private final CalculoCadastroService calculoCadastroService;
    private final EntityManager entityManager;
    private StepExecution stepExecution;

    public SimulacaoCalculoBatchWriter(
            CalculoService calculoService,
            CalculoCadastroService calculoCadastroService,
            EntityManager entityManager
    ) {
        this.calculoService = calculoService;
        this.calculoCadastroService = calculoCadastroService;
        this.entityManager = entityManager;
    }

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends List<CalculoCadastro>> items) {
        LOGGER.info ("Salvando os cadastros calculados. Read count {}. Job Id {}.",
                stepExecution.getReadCount (),
                stepExecution.getJobExecution ().getId ()
        );
        // Makes one saveAll call per cadastro, so a full chunk of 50 ids leads to 50 calls.
        items.forEach (calculoCadastroService::saveAll);
        // Forces the changes pending in the persistence context to be sent before the chunk
        // transaction commits, so a database error surfaces inside this write call.
        entityManager.flush ();
    }
}
